/*
 * Holds the fields of one card payment, which PagamentoFormasRequest reaches through its cartao
 * field. Unlike the other request types beside it, it does not extend AppRequest, so it only
 * travels nested inside another request.
 */
package br.com.zenravio.models.providers.request.pagamento;

public class PagamentoCartaoRequest {
	private String numero;
	private String nome;
	/**
	 * Year and month are separate Strings, stored exactly as given, so any padding or format is
	 * the caller's choice.
	 */
	private String dataValidadeAno;
	private String dataValidadeMes;
	private String cdc;
	/**
	 * Set on its own; nothing here ties it to the value of cdc.
	 */
	private boolean flagCdc;
	private String enderecoId;

	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getDataValidadeAno() {
		return dataValidadeAno;
	}
	public void setDataValidadeAno(String dataValidadeAno) {
		this.dataValidadeAno = dataValidadeAno;
	}
	public String getDataValidadeMes() {
		return dataValidadeMes;
	}
	public void setDataValidadeMes(String dataValidadeMes) {
		this.dataValidadeMes = dataValidadeMes;
	}
	public String getCdc() {
		return cdc;
	}
	public void setCdc(String cdc) {
		this.cdc = cdc;
	}
	public boolean isFlagCdc() {
		return flagCdc;
	}
	public void setFlagCdc(boolean flagCdc) {
		this.flagCdc = flagCdc;
	}
	public String getEnderecoId() {
		return enderecoId;
	}
	public void setEnderecoId(String enderecoId) {
		this.enderecoId = enderecoId;
	}

}
