/*
 * Holds one departamento entry as Strings, with its id kept in two fields, departamentoid and
 * departmentoid, that the public accessors present as one.
 */
package br.com.zenravio.models.providers.response;

public class DepartamentoResponse {

    private String nome;
    private String departamentoid;
    private String buscaid;
    private String imagemurl;
    private String codigocontrole;
    private String totalsubdepartamentos;
    private String departmentoid;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getDepartamentoid() {
        // Prefers departamentoid and falls back to departmentoid only when it is null: with
        // departamentoid null and departmentoid "12" it returns "12", and once departamentoid is
        // "7" it returns "7" whatever departmentoid holds.
        return departamentoid == null ? getDepartmentoid() : departamentoid;
    }

    public void setDepartamentoid(String departamentoid) {
        // A non-null value always lands in departamentoid, the field the getter checks first.
        if(departamentoid == null)
            setDepartmentoid(departamentoid);
        else
            this.departamentoid = departamentoid;
    }

    public String getBuscaid() {
        return buscaid;
    }

    public void setBuscaid(String buscaid) {
        this.buscaid = buscaid;
    }

    public String getImagemurl() {
        return imagemurl;
    }

    public void setImagemurl(String imagemurl) {
        this.imagemurl = imagemurl;
    }

    public String getCodigocontrole() {
        return codigocontrole;
    }

    public void setCodigocontrole(String codigocontrole) {
        this.codigocontrole = codigocontrole;
    }

    public String getTotalsubdepartamentos() {
        return totalsubdepartamentos;
    }

    public void setTotalsubdepartamentos(String totalsubdepartamentos) {
        this.totalsubdepartamentos = totalsubdepartamentos;
    }

    /**
     * Private, and reached only from the public id accessors.
     */
    private String getDepartmentoid() {
        return departmentoid;
    }

    private void setDepartmentoid(String departmentoid) {
        this.departmentoid = departmentoid;
    }
}
