/*
 * Wraps a single merchant's details in one field, which callers read through getLojista(); it is
 * null until set. The details hold an identifier, a name, a description, three logo URLs of
 * different sizes, two policy texts and a float rating.
 */
package br.com.zenravio.models.providers.response;

public class LojistaDetalheResponse {

    private LojistaDetalhe lojista;

    public LojistaDetalhe getLojista() {
        return lojista;
    }

    public void setLojista(LojistaDetalhe lojista) {
        this.lojista = lojista;
    }

    /**
     * This is a non-static inner class, so it can only be created with an enclosing response, as
     * in response.new LojistaDetalhe().
     */
    public class LojistaDetalhe {

        private String lojistaid;
        private String nome;
        private String descricao;
        /**
         * Three sizes of the logo are kept as separate URL strings. Nothing here falls back from
         * one size to another when one is null.
         */
        private String logopequenourl;
        private String logomediourl;
        private String logograndeurl;
        private String politicafrete;
        private String politicatroca;
        /**
         * A float with default 0.0, so a merchant without a rating reads as 0 rather than as
         * missing.
         */
        private float rating;

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public String getLogograndeurl() {
            return logograndeurl;
        }

        public void setLogograndeurl(String logograndeurl) {
            this.logograndeurl = logograndeurl;
        }

        public String getLogomediourl() {
            return logomediourl;
        }

        public void setLogomediourl(String logomediourl) {
            this.logomediourl = logomediourl;
        }

        public String getLogopequenourl() {
            return logopequenourl;
        }

        public void setLogopequenourl(String logopequenourl) {
            this.logopequenourl = logopequenourl;
        }

        public String getLojistaid() {
            return lojistaid;
        }

        public void setLojistaid(String lojistaid) {
            this.lojistaid = lojistaid;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getPoliticafrete() {
            return politicafrete;
        }

        public void setPoliticafrete(String politicafrete) {
            this.politicafrete = politicafrete;
        }

        public String getPoliticatroca() {
            return politicatroca;
        }

        public void setPoliticatroca(String politicatroca) {
            this.politicatroca = politicatroca;
        }

        public float getRating() {
            return rating;
        }

        public void setRating(float rating) {
            this.rating = rating;
        }

    }

}
