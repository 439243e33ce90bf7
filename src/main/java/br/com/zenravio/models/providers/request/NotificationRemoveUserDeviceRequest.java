package br.com.zenravio.models.providers.request;

/**
 * The push registration id of the device to unlink from the user, sent as DeviceId.
 */
public class NotificationRemoveUserDeviceRequest extends AppRequest {

    private String deviceid;

    public String getDeviceId() {
        return deviceid;
    }

    public void setDeviceId(String deviceid) {
        this.deviceid = deviceid;
    }
}
