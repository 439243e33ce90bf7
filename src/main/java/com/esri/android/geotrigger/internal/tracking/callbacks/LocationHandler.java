/*
 * Forwards proxied onLocationChanged calls with their Location argument, and lets the subclass
 * define identity through identityHash. hashCode returns that value, and equals is true for any
 * argument whose hashCode matches it, so two proxies that share an identityHash compare equal.
 */
package com.esri.android.geotrigger.internal.tracking.callbacks;

import android.location.Location;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public abstract class LocationHandler implements InvocationHandler {

    @Override
    public final Object invoke(Object object, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();
        if (methodName.equals("onLocationChanged")) {
            onLocationChanged((Location) args[0]);
        } else if (methodName.equals("hashCode")) {
            return identityHash();
        } else if (methodName.equals("toString")) {
            return super.toString();
        } else if (methodName.equals("equals")) {
            return args[0].hashCode() == identityHash();
        }
        return null;
    }

    public abstract void onLocationChanged(Location location);
    public abstract int identityHash();
}
