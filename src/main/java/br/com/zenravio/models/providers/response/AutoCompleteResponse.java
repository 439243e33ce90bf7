package br.com.zenravio.models.providers.response;

import java.util.List;

/**
 * Query suggestions for the text typed so far.
 */
public class AutoCompleteResponse {

    private List<String> results;

    public List<String> getResults() {
        return results;
    }
}
