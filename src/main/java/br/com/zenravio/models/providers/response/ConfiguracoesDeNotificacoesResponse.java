/*
 * Holds two on/off notification settings, one for pedido and one for desejos; each reads false
 * until set.
 */
package br.com.zenravio.models.providers.response;

public class ConfiguracoesDeNotificacoesResponse {

    private boolean ispedidoenabled;
    private boolean isdesejosenabled;

    public boolean isPedidoEnabled() {
        return ispedidoenabled;
    }

    /**
     * Setters are named setIs..., while the getters use the usual boolean is... form.
     */
    public void setIsPedidoEnabled(boolean ispedidoenabled) {
        this.ispedidoenabled = ispedidoenabled;
    }

    public boolean isDesejosEnabled() {
        return isdesejosenabled;
    }

    public void setIsDesejosEnabled(boolean isdesejosenabled) {
        this.isdesejosenabled = isdesejosenabled;
    }
}
