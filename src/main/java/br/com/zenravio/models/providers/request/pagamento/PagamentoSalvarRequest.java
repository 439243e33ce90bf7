/*
 * Wraps a list of PagamentoFormasRequest entries on top of what AppRequest holds.
 */
package br.com.zenravio.models.providers.request.pagamento;

import br.com.zenravio.models.providers.request.AppRequest;

import java.util.ArrayList;

public class PagamentoSalvarRequest extends AppRequest {
	/**
	 * Starts as an empty list, and getFormas hands back this same object, so callers can add
	 * entries to it directly.
	 */
	private ArrayList<PagamentoFormasRequest> Formas = new ArrayList<>();

	public ArrayList<PagamentoFormasRequest> getFormas() {
		return Formas;
	}
	public void setFormas(ArrayList<PagamentoFormasRequest> formas) {
		Formas = formas;
	}
}
