/*
 * Turns calls on a java.lang.reflect.Proxy into a typed onConnectionFailed callback, dispatching
 * on the method name alone. The proxy's first argument is wrapped in a ClientListenerHolder.
 * hashCode and toString come from this handler, equals compares proxy identity, and any other
 * method returns null.
 */
package com.esri.android.geotrigger.internal.tracking.callbacks;

import com.esri.android.geotrigger.internal.tracking.playservices.ClientListenerHolder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public abstract class ConnectionFailedHandler implements InvocationHandler {

    @Override
    public final Object invoke(Object object, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();
        if (methodName.equals("onConnectionFailed")) {
            onConnectionFailed(new ClientListenerHolder(args[0]));
        } else if (methodName.equals("hashCode")) {
            return super.hashCode();
        } else if (methodName.equals("toString")) {
            return super.toString();
        } else if (methodName.equals("equals")) {
            return object == args[0];
        }
        return null;
    }

    public abstract void onConnectionFailed(ClientListenerHolder client);
}
