/*
 * Identifies one address to delete by an int id, which is 0 if the setter is never called.
 */
package br.com.zenravio.models.providers.request;

public class EnderecoDELETERequest extends AppRequest {

    private int enderecoid;

    public void setEnderecoId(int Enderecoid) {
        this.enderecoid = Enderecoid;
    }

    public int getEnderecoId() {
        return enderecoid;
    }

}
