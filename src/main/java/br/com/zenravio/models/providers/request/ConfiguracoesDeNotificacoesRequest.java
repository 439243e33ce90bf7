/*
 * Holds two on/off notification preferences, both false until set. The field names match those in
 * NotificationSettingsRequest; only the setter names differ (setIsPedidoEnabled here).
 */
package br.com.zenravio.models.providers.request;

public class ConfiguracoesDeNotificacoesRequest extends AppRequest {

    private boolean ispedidoenabled;
    private boolean isdesejosenabled;

    public boolean isPedidoEnabled() {
        return ispedidoenabled;
    }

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
