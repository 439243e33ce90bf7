/*
 * Adds nothing to PagedRequest; all its state and behaviour is inherited.
 */
package br.com.zenravio.models.providers.request;

public class WishListRequest extends PagedRequest {
}
