/*
 * Describes one payment form with an amount, a parcela id and a nested PagamentoCartaoRequest that
 * stays null unless set; PagamentoSalvarRequest collects these in its list.
 */
package br.com.zenravio.models.providers.request.pagamento;

import br.com.zenravio.models.providers.request.AppRequest;

public class PagamentoFormasRequest extends AppRequest {
	private String formaPagamentoid;
	private float valor;
	private int parcelaId;
	/**
	 * No access modifier, so code in this package can read or replace it without the accessors.
	 */
	PagamentoCartaoRequest cartao;

	public String getFormaPagamentoid() {
		return formaPagamentoid;
	}
	public void setFormaPagamentoId(String formaPagamentoId) {
		this.formaPagamentoid = formaPagamentoId;
	}
	public float getValor() {
		return valor;
	}
	public void setValor(float valor) {
		this.valor = valor;
	}
	public int getParcelaId() {
		return parcelaId;
	}
	public void setParcelaId(int parcelaId) {
		this.parcelaId = parcelaId;
	}
	public PagamentoCartaoRequest getCartao() {
		return cartao;
	}
	public void setCartao(PagamentoCartaoRequest cartao) {
		this.cartao = cartao;
	}
}
