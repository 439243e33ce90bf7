/*
 * Holds a freight quote for one merchant: the value as a float, the delivery time as an int and an
 * error message as text, all writable through setters. Unset numbers stay 0, so a zero value
 * cannot be told apart from an unset one here.
 */
package br.com.zenravio.models.providers.response;

public class FreteResponse {

    private float valorfrete;
    private int lojistaid;
    private int prazofrete;
    private String mensagemerro;

    public int getLojistaid() {
        return lojistaid;
    }

    public void setLojistaid(int lojistaid) {
        this.lojistaid = lojistaid;
    }

    public String getMensagemerro() {
        return mensagemerro;
    }

    public void setMensagemerro(String mensagemerro) {
        this.mensagemerro = mensagemerro;
    }

    public int getPrazofrete() {
        return prazofrete;
    }

    public void setPrazofrete(int prazofrete) {
        this.prazofrete = prazofrete;
    }

    public float getValorfrete() {
        return valorfrete;
    }

    public void setValorfrete(float valorfrete) {
        this.valorfrete = valorfrete;
    }

}
