package br.com.zenravio.models.providers.request;

/**
 * A new customer (person or company) and the password, sent as the JSON body.
 */
public class ClienteCreateRequest extends AppRequest {

    private Cliente cliente;
    private String senha;

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    /**
     * Cliente is a non-static inner class; this gives one tied to this request. It is not stored
     * until setCliente is called.
     */
    public Cliente initNewCliente() {
        return new Cliente();
    }

    public class Cliente {

        private String nome;
        private String sobrenome;
        private String email;
        private String senha;
        private String senha_confirmar;
        private String cep;
        private String cpfcnpj;
        private String sexo;
        private String datanascimento;
        private String telefonecelular;
        private String telefoneresidencialcomercial;
        private boolean receberofertasemail;
        private boolean receberofertassms;
        private boolean pessoajuridica;
        private String razaosocial;
        private String nomefantasia;
        private boolean isento;
        private String inscricaoestadual;

        public void setNome(String nome) {
            this.nome = nome;
        }

        public void setSobrenome(String sobrenome) {
            this.sobrenome = sobrenome;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setSenha(String senha) {
            this.senha = senha;
        }

        public void setSenha_confirmar(String senha_confirmar) {
            this.senha_confirmar = senha_confirmar;
        }

        public void setCep(String cep) {
            this.cep = cep;
        }

        public void setCpfcnpj(String cpfcnpj) {
            this.cpfcnpj = cpfcnpj;
        }

        public void setSexo(String sexo) {
            this.sexo = sexo;
        }

        public void setDatanascimento(String datanascimento) {
            this.datanascimento = datanascimento;
        }

        public void setTelefonecelular(String telefonecelular) {
            this.telefonecelular = telefonecelular;
        }

        public void setTelefoneresidencialcomercial(String telefoneresidencialcomercial) {
            this.telefoneresidencialcomercial = telefoneresidencialcomercial;
        }

        public void setReceberofertasemail(boolean receberofertasemail) {
            this.receberofertasemail = receberofertasemail;
        }

        public void setReceberofertassms(boolean receberofertassms) {
            this.receberofertassms = receberofertassms;
        }

        public void setPessoajuridica(boolean pessoajuridica) {
            this.pessoajuridica = pessoajuridica;
        }

        public void setRazaosocial(String razaosocial) {
            this.razaosocial = razaosocial;
        }

        public void setNomefantasia(String nomefantasia) {
            this.nomefantasia = nomefantasia;
        }

        public void setIsento(boolean isento) {
            this.isento = isento;
        }

        public void setInscricaoestadual(String inscricaoestadual) {
            this.inscricaoestadual = inscricaoestadual;
        }
    }
}
