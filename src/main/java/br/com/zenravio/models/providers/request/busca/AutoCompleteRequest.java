/*
 * Holds the text typed so far for an autocomplete lookup, on top of the AppRequest fields.
 */
package br.com.zenravio.models.providers.request.busca;

import br.com.zenravio.models.providers.request.AppRequest;

public class AutoCompleteRequest extends AppRequest {

    private String query;

    /**
     * Routes the value through setQuery, so both constructors store the query in the same way.
     */
    public AutoCompleteRequest(String query) {
        setQuery(query);
    }

    /**
     * Leaves query null until setQuery is called.
     */
    public AutoCompleteRequest() { }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
