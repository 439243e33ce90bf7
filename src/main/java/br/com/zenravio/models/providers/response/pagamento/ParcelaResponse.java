package br.com.zenravio.models.providers.response.pagamento;

/**
 * One installment option: its id, a name such as "3x sem juros", the number of installments and
 * the value of each. flagcdc marks direct consumer credit.
 */
public class ParcelaResponse {

    private int parcelaid;
    private String nome;
    private int quantidade;
    private float valor;
    private boolean flagcdc;

    public int getParcelaId() {
        return parcelaid;
    }

    public String getNome() {
        return nome;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public float getValor() {
        return valor;
    }

    public boolean getFlagcdc() {
        return flagcdc;
    }
}
