/*
 * Acts as the common base for paged searches. It stores the chosen order as its string value and a
 * flag for returning images. Each subclass must name a default order and the orders it offers. The
 * BuscaOrdem enum maps each order to the value stored in ordem, and can look one up by ordinal or
 * by that string.
 */
package br.com.zenravio.models.providers.request.busca;

import br.com.zenravio.models.providers.request.PagedRequest;

public abstract class BuscaRequest extends PagedRequest {

    /**
     * Stored as the enum's valor string rather than the constant itself.
     */
    private String  ordem;
    private boolean retornarImagens;

    public String getOrdem() {
        return ordem;
    }

    /**
     * Calls getValor on the argument, so passing null throws NullPointerException. For example,
     * MAIOR_PRECO is stored as "maiorpreco".
     */
    public void setOrdem(BuscaOrdem ordem) {
        this.ordem = ordem.getValor();
    }

    /**
     * Stores any string unchecked. getOrdem may therefore return a value that matches no
     * BuscaOrdem, or one outside getOrdensPossiveis.
     */
    public void setOrdem(String valor) {
        this.ordem = valor;
    }

    public boolean shouldRetornarImagens() {
        return retornarImagens;
    }

    public void setRetornarImagens(boolean retornarImagens) {
        this.retornarImagens = retornarImagens;
    }

    /**
     * Nothing in this class applies the default to ordem. It stays null until a setOrdem call.
     */
    public abstract BuscaOrdem   getOrdemPadrao();

    public abstract BuscaOrdem[] getOrdensPossiveis();

    public enum BuscaOrdem {

        POPULARIDADE("maisvisitados"),

        MENOR_PRECO("menorpreco"),

        MAIOR_PRECO("maiorpreco"),

        RELEVANCIA("relevancia"),

        ALFABETICA("alfabetica"),

        ALFABETICA_DECRESCENTE("alfabeticadecrescente");

        private final String valor;

        BuscaOrdem(String valor) {
            this.valor = valor;
        }

        public String getValor() {
            return this.valor;
        }

        /**
         * Scans the constants by position. For example, get(3) returns RELEVANCIA, while get(6) or
         * any negative value returns null. Reordering the constants changes which one each number
         * selects.
         */
        public static BuscaOrdem get(int ordinal) {
            for (BuscaOrdem ordem : values()) {
                if (ordem.ordinal() == ordinal) return ordem;
            }
            return null;
        }

        /**
         * Compares valor case-insensitively, so "MenorPreco" returns MENOR_PRECO. A null or
         * unknown descriptor matches nothing and returns null.
         */
        public static BuscaOrdem get(String descriptor) {
            for (BuscaOrdem ordem : values()) {
                if (ordem.valor.equalsIgnoreCase(descriptor)) return ordem;
            }
            return null;
        }
    }
}
