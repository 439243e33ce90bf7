/*
 * Holds two on/off notification switches, pedido and desejos, which default to false when never
 * set. The accessors drop the "is" prefix used in the field names.
 */
package br.com.zenravio.models.providers.response;

public class NotificationSettingsResponse {

    private boolean ispedidoenabled;
    private boolean isdesejosenabled;

    public boolean isPedidoEnabled() {
        return ispedidoenabled;
    }

    public void setPedidoEnabled(boolean ispedidoenabled) {
        this.ispedidoenabled = ispedidoenabled;
    }

    public boolean isDesejosEnabled() {
        return isdesejosenabled;
    }

    public void setDesejosEnabled(boolean isdesejosenabled) {
        this.isdesejosenabled = isdesejosenabled;
    }

}
