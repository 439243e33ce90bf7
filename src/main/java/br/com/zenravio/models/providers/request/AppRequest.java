/*
 * Empty base type letting mountRequestParams accept any request class.
 */
package br.com.zenravio.models.providers.request;

public abstract class AppRequest {
}
