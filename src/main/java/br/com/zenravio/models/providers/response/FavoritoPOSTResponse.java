/*
 * Holds one favorite identifier as text. The accessors are named FavoritoId, while the field is
 * named id.
 */
package br.com.zenravio.models.providers.response;

public class FavoritoPOSTResponse {

    private String id;

    public String getFavoritoId() {
        return id;
    }

    public void setFavoritoId(String favoritoId) {
        this.id = favoritoId;
    }

}
