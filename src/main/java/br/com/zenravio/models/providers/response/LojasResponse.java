package br.com.zenravio.models.providers.response;

import java.util.List;

/**
 * All physical stores. distancia is not part of the reply: LojasProvider fills it when it sorts
 * the stores by distance.
 */
public class LojasResponse {

    private List<Loja> lojas;

    public List<Loja> getLojas() {
        return lojas;
    }

    public class Loja {

        private String nome;
        private String endereco;
        private String cidade;
        private String estado;
        private String telefoneddd;
        private String telefonenumero;
        private Localizacao localizacao;
        private double distancia;

        public String getNome() {
            return nome;
        }

        public String getEndereco() {
            return endereco;
        }

        public String getCidade() {
            return cidade;
        }

        public String getEstado() {
            return estado;
        }

        public String getTelefoneddd() {
            return telefoneddd;
        }

        public String getTelefonenumero() {
            return telefonenumero;
        }

        public Localizacao getLocalizacao() {
            return localizacao;
        }

        public double getDistancia() {
            return distancia;
        }

        public void setDistancia(double distancia) {
            this.distancia = distancia;
        }
    }

    public class Localizacao {

        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
