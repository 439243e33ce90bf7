/*
 * Paged request with no fields of its own; only the paging values apply.
 */
package br.com.zenravio.models.providers.request;

public class NotificationRequest extends PagedRequest {

    public NotificationRequest() {}
}
