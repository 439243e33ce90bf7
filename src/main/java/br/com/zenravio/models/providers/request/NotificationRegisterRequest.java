package br.com.zenravio.models.providers.request;

/**
 * A device to register for push: its id and type as params, and the device metrics and settings,
 * which NotificationSettingsProvider fills, in the JSON body.
 */
public class NotificationRegisterRequest extends AppRequest {

    private String deviceid;
    private String devicetype;
    private NotificationRegisterMetrics metrics;
    private NotificationRegisterSettings settings;

    public String getDeviceId() {
        return deviceid;
    }

    public void setDeviceId(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getDeviceType() {
        return devicetype;
    }

    public void setDeviceType(String devicetype) {
        this.devicetype = devicetype;
    }

    public void setMetrics(NotificationRegisterMetrics metrics) {
        this.metrics = metrics;
    }

    public void setSettings(NotificationRegisterSettings settings) {
        this.settings = settings;
    }

    public static class NotificationRegisterMetrics {

        private String device;
        private String os;
        private String osversion;
        private String carrier;
        private String resolution;
        private String locale;
        private String appversion;

        public void setDevice(String device) {
            this.device = device;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public void setOsVersion(String osversion) {
            this.osversion = osversion;
        }

        public void setCarrier(String carrier) {
            this.carrier = carrier;
        }

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }

        public void setLocale(String locale) {
            this.locale = locale;
        }

        public void setAppVersion(String appversion) {
            this.appversion = appversion;
        }
    }

    public static class NotificationRegisterSettings {

        private boolean locationenabled;
        private boolean pushenabled;

        public void setLocationEnabled(boolean locationenabled) {
            this.locationenabled = locationenabled;
        }

        public void setPushEnabled(boolean pushenabled) {
            this.pushenabled = pushenabled;
        }
    }
}
