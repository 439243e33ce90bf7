/*
 * Routes two proxied removal results to their abstract callbacks: one keyed by PendingIntent and
 * one by request-id array, each with the status unboxed from the first argument. hashCode and
 * toString come from the handler, equals holds only for the same proxy, and every other method
 * name returns null.
 */
package com.esri.android.geotrigger.internal.tracking.callbacks;

import android.app.PendingIntent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public abstract class GeofenceRemoveHandler implements InvocationHandler {

    @Override
    public final Object invoke(Object object, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();
        if (methodName.equals("onRemoveGeofencesByPendingIntentResult")) {
            // Only the method name is matched, so the runtime arguments must fit these casts or a
            // ClassCastException is thrown.
            onRemoveGeofencesByPendingIntentResult((Integer) args[0], (PendingIntent) args[1]);
        } else if (methodName.equals("onRemoveGeofencesByRequestIdsResult")) {
            onRemoveGeofencesByRequestIdsResult((Integer) args[0], (String[]) args[1]);
        } else if (methodName.equals("hashCode")) {
            return super.hashCode();
        } else if (methodName.equals("toString")) {
            return super.toString();
        } else if (methodName.equals("equals")) {
            return object == args[0];
        }
        return null;
    }

    public abstract void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
    public abstract void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);
}
