/*
 * Adapts a proxied onAddGeofencesResult call into the typed abstract callback, unboxing the
 * Integer status and casting the request-id array. Object methods follow the same rule as the
 * other handlers here: the handler's own hashCode and toString, identity equals, and null for
 * anything else.
 */
package com.esri.android.geotrigger.internal.tracking.callbacks;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public abstract class GeofenceAddHandler implements InvocationHandler {

    @Override
    public final Object invoke(Object object, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();
        if (methodName.equals("onAddGeofencesResult")) {
            onAddGeofencesResult((Integer) args[0], (String[]) args[1]);
        } else if (methodName.equals("hashCode")) {
            return super.hashCode();
        } else if (methodName.equals("toString")) {
            return super.toString();
        } else if (methodName.equals("equals")) {
            return object == args[0];
        }
        return null;
    }

    public abstract void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
}
