/*
 * Names one favorite to delete; the sole constructor takes the id, which may still be null.
 */
package br.com.zenravio.models.providers.request;

public class FavoritoDELETERequest extends AppRequest{

    private String favoritoid;

    public FavoritoDELETERequest (String favoritoId) {

        this.setFavoritoId(favoritoId);
    }

    public String getFavoritoId() {
        return favoritoid;
    }

    public void setFavoritoId(String favoritoid) {
        this.favoritoid = favoritoid;
    }
}
