/*
 * Maps proxied calls onto onConnected and onDisconnected by method name, casting the first
 * argument of onConnected to a Bundle. hashCode and toString are answered by the handler object
 * itself, and equals is true only for the very same proxy. Unmatched methods yield null.
 */
package com.esri.android.geotrigger.internal.tracking.callbacks;

import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public abstract class ConnectionHandler implements InvocationHandler {

    @Override
    public final Object invoke(Object object, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();
        if (methodName.equals("onConnected")) {
            onConnected((Bundle) args[0]);
        } else if (methodName.equals("onDisconnected")) {
            onDisconnected();
        } else if (methodName.equals("hashCode")) {
            return super.hashCode();
        } else if (methodName.equals("toString")) {
            return super.toString();
        } else if (methodName.equals("equals")) {
            return object == args[0];
        }
        return null;
    }

    public abstract void onConnected(Bundle bundle);
    public abstract void onDisconnected();
}
