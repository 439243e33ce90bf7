package br.com.zenravio.models.providers.request.carrinho;

import br.com.zenravio.models.providers.request.AppRequest;

/**
 * Adds no fields to AppRequest. Only its type tells it apart.
 */
public class CarrinhoRequest extends AppRequest {

    //Nao é necessario passar nenhum parametro
    public CarrinhoRequest(){}

}
