package br.com.zenravio.models.providers.request;

/**
 * An address to create, or to update when enderecoid is not 0. It is sent both as params and as
 * the JSON body.
 */
public class EnderecoPOSTRequest extends AppRequest {

    private int enderecoid;
    private String nome;
    private String destinatario;
    private String tipoendereco;
    private String cep;
    private String rua;
    private String numero;
    private String complemento;
    private String bairro;
    private String municipio;
    private String estado;
    private String pontoreferencia;

    public int getEnderecoid() {
        return enderecoid;
    }

    public void setEnderecoid(int enderecoid) {
        this.enderecoid = enderecoid;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getDestinatario() {
        return destinatario;
    }

    public void setDestinatario(String destinatario) {
        this.destinatario = destinatario;
    }

    public String getTipoEndereco() {
        return tipoendereco;
    }

    public void setTipoEndereco(String tipoendereco) {
        this.tipoendereco = tipoendereco;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getRua() {
        return rua;
    }

    public void setRua(String rua) {
        this.rua = rua;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getMunicipio() {
        return municipio;
    }

    public void setMunicipio(String municipio) {
        this.municipio = municipio;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getPontoReferencia() {
        return pontoreferencia;
    }

    public void setPontoReferencia(String pontoreferencia) {
        this.pontoreferencia = pontoreferencia;
    }
}
