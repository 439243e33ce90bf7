/*
 * Holds a list of suppliers along with a separate total count. Each supplier has a name and three
 * numbered contact slots, where contatoN is paired with infocontatoN through the shared number.
 */
package br.com.zenravio.models.providers.response;

import java.util.List;

public class FornecedorResponse {

    private List<Fornecedor> fornecedores;
    /**
     * Set independently of the list, so it need not equal fornecedores.size(). For example, a list
     * of 10 can come with a total of 42.
     */
    private int total;

    public List<Fornecedor> getFornecedores() {
        return fornecedores;
    }

    public void setFornecedores(List<Fornecedor> fornecedores) {
        this.fornecedores = fornecedores;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * This is a non-static inner class, so code outside needs an outer instance to build one, as
     * in response.new Fornecedor().
     */
    public class Fornecedor {

        private String nome;
        /**
         * Contact slot 1, whose details live in infocontato1. Slots 2 and 3 repeat the same
         * pairing, and any slot stays null when unused.
         */
        private String contato1;
        private String infocontato1;
        private String contato2;
        private String infocontato2;
        private String contato3;
        private String infocontato3;

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getContato1() {
            return contato1;
        }

        public void setContato1(String contato1) {
            this.contato1 = contato1;
        }

        public String getInfocontato1() {
            return infocontato1;
        }

        public void setInfocontato1(String infocontato1) {
            this.infocontato1 = infocontato1;
        }

        public String getContato2() {
            return contato2;
        }

        public void setContato2(String contato2) {
            this.contato2 = contato2;
        }

        public String getInfocontato2() {
            return infocontato2;
        }

        public void setInfocontato2(String infocontato2) {
            this.infocontato2 = infocontato2;
        }

        public String getContato3() {
            return contato3;
        }

        public void setContato3(String contato3) {
            this.contato3 = contato3;
        }

        public String getInfocontato3() {
            return infocontato3;
        }

        public void setInfocontato3(String infocontato3) {
            this.infocontato3 = infocontato3;
        }

    }

}
