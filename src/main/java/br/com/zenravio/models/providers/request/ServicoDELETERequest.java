/*
 * Holds the identifiers needed to remove a service from a cart item: servicoid, carrinhoitemid and
 * servicotipo. Each is a private field that is set and read unchanged through its accessors.
 * Nothing is validated here.
 */
package br.com.zenravio.models.providers.request;

public class ServicoDELETERequest extends AppRequest{
    private String servicoid;
    private String carrinhoitemid;
    private String servicotipo;

    public String getServicoid() {
        return servicoid;
    }

    public void setServicoid(String servicoid) {
        this.servicoid = servicoid;
    }

    public String getCarrinhoitemid() {
        return carrinhoitemid;
    }

    public void setCarrinhoitemid(String carrinhoitemid) {
        this.carrinhoitemid = carrinhoitemid;
    }

    public String getServicotipo() {
        return servicotipo;
    }

    public void setServicotipo(String servicotipo) {
        this.servicotipo = servicotipo;
    }
}
