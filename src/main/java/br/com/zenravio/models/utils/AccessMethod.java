package br.com.zenravio.models.utils;

/**
 * Enumerador representando os métodos de acesso em uma requisição http.
 */
public enum AccessMethod {
    /**
     * The only HTTP verbs that requests can be built with.
     */
    GET,
    POST,
    PUT,
    DELETE
}
