/*
 * Carries a date string and four int ids on top of what AppRequest holds; an id that is never set
 * reads as 0.
 */
package br.com.zenravio.models.providers.request.pagamento;

import br.com.zenravio.models.providers.request.AppRequest;

public class PagamentoEnderecoRequest extends AppRequest {
	/**
	 * Field names start upper case, so the setters can assign without this: the lower-case
	 * parameter never shadows the field.
	 */
	private String Data;
	private int EnderecoId;
	private int PeriodoId;
	private int EntregaTipoId;
	private int LojaFisicaId;

	public String getData() {
		return Data;
	}
	public void setData(String data) {
		Data = data;
	}
	public int getEnderecoId() {
		return EnderecoId;
	}
	public void setEnderecoId(int enderecoId) {
		EnderecoId = enderecoId;
	}
	public int getPeriodoId() {
		return PeriodoId;
	}
	public void setPeriodoId(int periodoId) {
		PeriodoId = periodoId;
	}
	public int getEntregaTipoId() {
		return EntregaTipoId;
	}
	public void setEntregaTipoId(int entregaTipoId) {
		EntregaTipoId = entregaTipoId;
	}
    public int getLojaFisicaId() {
        return LojaFisicaId;
    }

    public void setLojaFisicaId(int id) {
        LojaFisicaId = id;
    }
}
