package br.com.zenravio.models.providers.response;

import java.io.Serializable;
import java.util.List;

/**
 * The customer's addresses. Gson fills the list with an ArrayList, which callers cast.
 */
public class EnderecosGETResponse {

    private List<Enderecos> enderecos;

    public List<Enderecos> getEnderecos() {
        return enderecos;
    }

    /**
     * Static and Serializable, since an address travels in an Intent to the address form.
     */
    public static class Enderecos implements Serializable {

        private static final long serialVersionUID = 1L;
        private int enderecoid;
        private String nome;
        private String destinatario;
        private String tipoendereco;
        private String cep;
        private String rua;
        private int numero;
        private String complemento;
        private String bairro;
        private String municipio;
        private String estado;
        private String pontoreferencia;
        private boolean padrao;

        public int getEnderecoid() {
            return enderecoid;
        }

        public String getNome() {
            return nome;
        }

        public String getDestinatario() {
            return destinatario;
        }

        public String getTipoendereco() {
            return tipoendereco;
        }

        public String getCep() {
            return cep;
        }

        public String getRua() {
            return rua;
        }

        public int getNumero() {
            return numero;
        }

        public String getComplemento() {
            return complemento;
        }

        public String getBairro() {
            return bairro;
        }

        public String getMunicipio() {
            return municipio;
        }

        public String getEstado() {
            return estado;
        }

        public String getPontoreferencia() {
            return pontoreferencia;
        }

        public boolean isPadrao() {
            return padrao;
        }
    }
}
