/*
 * Carries a customer's editable profile as a ClienteEdit. ClienteEdit is a non-static inner class,
 * so each instance needs an enclosing ClienteDetalheRequest, and initNewClienteEdit supplies a
 * throwaway one. The filled ClienteEdit can then be attached to a request with setCliente.
 */
package br.com.zenravio.models.providers.request;

public class ClienteDetalheRequest extends AppRequest {

    private ClienteEdit cliente;

    public ClienteEdit getCliente() {
        return cliente;
    }

    public void setCliente(ClienteEdit cliente) {
        this.cliente = cliente;
    }

    /**
     * The outer instance exists only to satisfy the inner-class constructor; it is dropped and its
     * cliente stays null, so the returned object belongs to no request until setCliente is called.
     */
    public static ClienteEdit initNewClienteEdit() {
        ClienteDetalheRequest clienteDetalheRequest = new ClienteDetalheRequest();
        return clienteDetalheRequest.new ClienteEdit();
    }

    /**
     * Fields are all lowercase while accessors use camel case (cpfcnpj, getCpfCnpj); a field-based
     * serializer such as Gson writes the lowercase names.
     */
    public class ClienteEdit {

        private String cpfcnpj;
        /**
         * Birth date is held as plain text; nothing here checks its format.
         */
        private String datanascimento;
        private String email;
        private String inscricaoestadual;
        /**
         * Unset, this flag reads as false, the same as an explicit no.
         */
        private boolean isento;
        private String nome;
        private String nomefantasia;
        /**
         * Also false by default, and read through getPessoaJuridica rather than an is-prefixed
         * getter like the other flags.
         */
        private boolean pessoajuridica;
        private String razaosocial;
        /**
         * Two independent opt-in flags, both false until set.
         */
        private boolean receberofertasemail;
        private boolean receberofertassms;
        /**
         * Free text; no allowed values are enforced.
         */
        private String sexo;
        private String sobrenome;
        /**
         * Both phone numbers are kept as unchecked strings.
         */
        private String telefonecelular;
        private String telefoneresidencialcomercial;


        public String getCpfCnpj() {
            return cpfcnpj;
        }

        public void setCpfCnpj(String cpfcnpj) {
            this.cpfcnpj = cpfcnpj;
        }

        public String getDataDeNascimento() {
            return datanascimento;
        }

        public void setDataDeNascimento(String datanascimento) {
            this.datanascimento = datanascimento;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getInscricaoEstadual() {
            return inscricaoestadual;
        }

        public void setInscricaoEstadual(String inscricaoestadual) {
            this.inscricaoestadual = inscricaoestadual;
        }

        public boolean isIsento() {
            return isento;
        }

        public void setIsento(boolean isento) {
            this.isento = isento;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getNomeFantasia() {
            return nomefantasia;
        }

        public void setNomeFantasia(String nomefantasia) {
            this.nomefantasia = nomefantasia;
        }

        public boolean getPessoaJuridica() {
            return pessoajuridica;
        }

        public void setPessoaJuridica(boolean pessoajuridica) {
            this.pessoajuridica = pessoajuridica;
        }

        public String getRazaoSocial() {
            return razaosocial;
        }

        public void setRazaoSocial(String razaosocial) {
            this.razaosocial = razaosocial;
        }

        public boolean isReceberOfertasEmail() {
            return receberofertasemail;
        }

        public void setReceberOfertasEmail(boolean receberofertasemail) {
            this.receberofertasemail = receberofertasemail;
        }

        public boolean isReceberOfertasSMS() {
            return receberofertassms;
        }

        public void setReceberOfertasSMS(boolean receberofertassms) {
            this.receberofertassms = receberofertassms;
        }

        public String getSexo() {
            return sexo;
        }

        public void setSexo(String sexo) {
            this.sexo = sexo;
        }

        public String getSobrenome() {
            return sobrenome;
        }

        public void setSobrenome(String sobrenome) {
            this.sobrenome = sobrenome;
        }

        public String getTelefoneCelular() {
            return telefonecelular;
        }

        public void setTelefoneCelular(String telefonecelular) {
            this.telefonecelular = telefonecelular;
        }

        public String getTelefoneResidencialComercial() {
            return telefoneresidencialcomercial;
        }

        public void setTelefoneResidencialComercial(String telefoneresidencialcomercial) {
            this.telefoneresidencialcomercial = telefoneresidencialcomercial;
        }
    }
}
