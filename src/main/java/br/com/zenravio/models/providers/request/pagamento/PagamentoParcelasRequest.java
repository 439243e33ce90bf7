/*
 * Carries a card number, a payment form id and an amount as one request; the last two have the
 * same types as the formaPagamentoid and valor fields of PagamentoFormasRequest.
 */
package br.com.zenravio.models.providers.request.pagamento;

import br.com.zenravio.models.providers.request.AppRequest;

public class PagamentoParcelasRequest extends AppRequest {
	private String numeroCartao;
	private String formaPagamentoId;
	private float valor;

	public String getNumeroCartao() {
		return numeroCartao;
	}
	public void setNumeroCartao(String numeroCartao) {
		this.numeroCartao = numeroCartao;
	}
	public String getFormaPagamentoId() {
		return formaPagamentoId;
	}
	public void setFormaPagamentoId(String formaPagamentoId) {
		this.formaPagamentoId = formaPagamentoId;
	}
	public float getValor() {
		return valor;
	}
	public void setValor(float valor) {
		this.valor = valor;
	}

}
