/*
 * Declares no fields, so it carries only what AppRequest holds.
 */
package br.com.zenravio.models.providers.request.pagamento;

import br.com.zenravio.models.providers.request.AppRequest;

public class PagamentoFinalizarRequest extends AppRequest {
}
