/*
 * Holds delivery options and physical store entries for an address as plain data: the outer object
 * owns two lists, each delivery type carries its own list of scheduling periods, and store entries
 * stand alone. No constructor fills any field, so the lists stay null until something outside
 * assigns them. The getters hand out the stored list itself, so a change one caller makes is seen
 * by every other holder.
 */
package br.com.zenravio.models.providers.response;

import java.io.Serializable;
import java.util.ArrayList;

public class EnderecoTiposEntregaResponse {

    /**
     * Null until assigned. Each element is an inner-class instance, so it belongs to an enclosing
     * response object.
     */
    private ArrayList<TiposEntrega> itens;
    private ArrayList<LojasFisicas> lojasfisicas;

    public ArrayList<TiposEntrega> getItens() {
        return itens;
    }

    public ArrayList<LojasFisicas> getLojasfisicas() {
        return lojasfisicas;
    }

    /**
     * Creates a new, empty LojasFisicas.
     */
    public LojasFisicas initNewLojasFisicas() {
        // The store is not tied to this response, because LojasFisicas is a static nested class.
        return new LojasFisicas();
    }

    /**
     * This is a non-static inner class, so code outside this class needs an existing response to
     * create one, as in response.new TiposEntrega().
     */
    public class TiposEntrega {

        private int entregatipoid;
        private int prazoentrega;
        /**
         * The freight value is kept as text, not as a number. It is the only field in this class
         * with a setter, so callers can replace it.
         */
        private String valorfrete;
        private ArrayList<PeriodoAgendamento> periodosagendamento;

        public int getEntregatipoid() {
            return entregatipoid;
        }

        public int getPrazoentrega() {
            return prazoentrega;
        }

        public ArrayList<PeriodoAgendamento> getPeriodosagendamento() {
            return periodosagendamento;
        }

        public String getValorfrete() {
            return valorfrete;
        }

        public void setValorfrete(String valorfrete) {
            this.valorfrete = valorfrete;
        }

    }

    /**
     * Also an inner class bound to an outer response. The date and the formatted period name are
     * text, while periodoid is numeric.
     */
    public class PeriodoAgendamento {

        private String data;
        private int periodoid;
        private String nomeperiodoformatado;

        public String getData() {
            return data;
        }

        public String getNomeperiodoformatado() {
            return nomeperiodoformatado;
        }

        public int getPeriodoid() {
            return periodoid;
        }

    }

    /**
     * Static and Serializable, so instances can be created without a response and passed through
     * Java serialization. Every field is a primitive or a String.
     */
    public static class LojasFisicas implements Serializable {

        /**
         * A fixed version number. Changing it makes previously serialized stores fail to
         * deserialize with InvalidClassException.
         */
        private static final long serialVersionUID = 5817816223818131923L;
		private String endereco;
        private int lojafisicaid;
        private float latitude;
        private float longitude;
        private String cidade;
        private String nome;
        private float valor;
        private String bairro;
        /**
         * cep, rua and telefone have only getters, so only code that writes the fields directly
         * can fill them.
         */
        private String cep;
        private int numero;
        private String rua;
        private String telefone;

        public String getEndereco() {
            return endereco;
        }

        public int getLojafisicaid() {
            return lojafisicaid;
        }

        public float getLatitude() {
            return latitude;
        }

        public float getLongitude() {
            return longitude;
        }

        public String getCidade() {
            return cidade;
        }

        public String getNome() {
            return nome;
        }

        public float getValor() {
            return valor;
        }

        public void setEndereco(String endereco) {
            this.endereco = endereco;
        }

        public void setLatitude(float latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(float longitude) {
            this.longitude = longitude;
        }

        public void setCidade(String cidade) {
            this.cidade = cidade;
        }

        public void setNumero(int numero) {
            this.numero = numero;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public void setValor(float valor) {
            this.valor = valor;
        }

        public void setBairro(String bairro) {
            this.bairro = bairro;
        }

        public String getBairro() {
            return bairro;
        }

        public String getCep() { return cep; }

        public int getNumero() { return numero; }

        public String getRua() { return rua; }

        public String getTelefone() { return telefone; }
    }

}
