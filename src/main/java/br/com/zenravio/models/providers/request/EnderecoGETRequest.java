/*
 * Request with no fields; only its type distinguishes it.
 */
package br.com.zenravio.models.providers.request;

public class EnderecoGETRequest extends AppRequest {

    public EnderecoGETRequest() {

        super();
    }
}
