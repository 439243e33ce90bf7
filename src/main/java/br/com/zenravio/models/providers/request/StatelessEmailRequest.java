package br.com.zenravio.models.providers.request;

/**
 * A contact email: who sends it, the subject and the message. Sent as the JSON body.
 */
public class StatelessEmailRequest extends AppRequest {

    private String nome;
    private String sobrenome;
    private String email;
    private String telefone;
    private String assuntoid;
    private String assuntodescricao;
    private String lojistanome;
    private String mensagem;

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setSobrenome(String sobrenome) {
        this.sobrenome = sobrenome;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public void setAssuntoid(String assuntoid) {
        this.assuntoid = assuntoid;
    }

    public void setAssuntodescricao(String assuntodescricao) {
        this.assuntodescricao = assuntodescricao;
    }

    public void setLojistanome(String lojistanome) {
        this.lojistanome = lojistanome;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }
}
