/*
 * Holds the same two notification flags as ConfiguracoesDeNotificacoesRequest, with identical
 * field names and both false until set; only the setters differ (setPedidoEnabled here).
 */
package br.com.zenravio.models.providers.request;

public class NotificationSettingsRequest extends AppRequest {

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
