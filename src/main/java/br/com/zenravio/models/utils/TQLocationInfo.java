/*
 * Reports whether the GPS or network location provider is on, through one shared instance created
 * on first use. The constructor reads each provider once; if a read throws, that flag stays false.
 * The flags are never refreshed, so isLocationEnabled reflects the state at creation.
 */
package br.com.zenravio.models.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * Classe para verificar se os provedores de localização do dispositivo estão habilitados.
 */
public class TQLocationInfo {
    /* Singleton */
    private static TQLocationInfo instance_;


    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static TQLocationInfo shared(Context context) {
        if (TQLocationInfo.instance_ == null) TQLocationInfo.instance_ = new TQLocationInfo(context);

        return TQLocationInfo.instance_;
    }

    public static final int MIN_DISTANCE_CHANGE_FOR_UPDATES = 1000;

    private Context context_;
    private LocationManager locationManager_ = null;
    private Boolean gpsEnabled_ = false, networdEnabled_ = false;

    private TQLocationInfo(Context context) {
        context_ = context;

        if (locationManager_ == null)
            locationManager_ = (LocationManager) context_.getSystemService(Context.LOCATION_SERVICE);

        try {
            gpsEnabled_ = locationManager_.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {
            // Do nothing
        }

        try {
            networdEnabled_ = locationManager_.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {
            // Do nothing
        }

    }

    /**
     * True when either flag is true, false only when both are.
     */
    public Boolean isLocationEnabled() {
        return (!gpsEnabled_ && !networdEnabled_) ? false : true;
    }

}
