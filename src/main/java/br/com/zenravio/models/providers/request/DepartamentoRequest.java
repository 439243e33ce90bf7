/*
 * Paged request for departments with two optional string filters, departamentopaiid and
 * codigocontrole, each null until set; paging defaults come from PagedRequest.
 */
package br.com.zenravio.models.providers.request;

public class DepartamentoRequest extends PagedRequest {
    private String departamentopaiid;
    private String codigocontrole;

    public String getDepartamentopaiid() {
        return departamentopaiid;
    }

    public void setDepartamentopaiid(String departamentopaiid) {
        this.departamentopaiid = departamentopaiid;
    }

    public String getCodigocontrole() {
        return codigocontrole;
    }

    public void setCodigocontrole(String codigocontrole) {
        this.codigocontrole = codigocontrole;
    }
}
