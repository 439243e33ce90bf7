package com.esri.android.geotrigger.internal.tracking.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;

import com.esri.android.geotrigger.internal.tracking.callbacks.ConnectionFailedHandler;
import com.esri.android.geotrigger.internal.tracking.callbacks.ConnectionHandler;
import com.esri.android.geotrigger.internal.tracking.callbacks.GeofenceAddHandler;
import com.esri.android.geotrigger.internal.tracking.callbacks.GeofenceRemoveHandler;
import com.esri.android.geotrigger.internal.tracking.callbacks.LocationHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Reaches Play services' LocationClient through reflection, so the SDK runs without the library on
 * its class path. Listeners are proxies of the library's interfaces, answered by the callback
 * handlers.
 */
public class LocationClient {
	static final String GMS_LOCATION = "com.google.android.gms.location.";
	private final Object client;

	public LocationClient(Context context, ConnectionHandler connectionHandler, ConnectionFailedHandler failedHandler)
			throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
		Class<?> callbacks = Class.forName("com.google.android.gms.common.GooglePlayServicesClient$ConnectionCallbacks");
		Class<?> failed = Class.forName("com.google.android.gms.common.GooglePlayServicesClient$OnConnectionFailedListener");
		client = Class.forName(GMS_LOCATION + "LocationClient").getConstructor(Context.class, callbacks, failed)
				.newInstance(context, proxy(callbacks, connectionHandler), proxy(failed, failedHandler));
	}

	public boolean isConnected() throws IllegalAccessException, InvocationTargetException {
		return (Boolean) call(client.getClass(), client, "isConnected");
	}

	public boolean isConnecting() throws IllegalAccessException, InvocationTargetException {
		return (Boolean) call(client.getClass(), client, "isConnecting");
	}

	public void connect() throws IllegalAccessException, InvocationTargetException {
		call(client.getClass(), client, "connect");
	}

	public Location getLastLocation() throws IllegalAccessException, InvocationTargetException {
		return (Location) call(client.getClass(), client, "getLastLocation");
	}

	public void requestUpdates(LocationRequest request, LocationHandler handler)
			throws IllegalAccessException, InvocationTargetException, ClassNotFoundException {
		call(client.getClass(), client, "requestLocationUpdates", request.getRequest(), proxy(Class.forName(GMS_LOCATION + "LocationListener"), handler));
	}

	public void removeUpdates(LocationHandler handler) throws IllegalAccessException, InvocationTargetException, ClassNotFoundException {
		call(client.getClass(), client, "removeLocationUpdates", proxy(Class.forName(GMS_LOCATION + "LocationListener"), handler));
	}

	public void addGeofences(List<Geofence> fences, PendingIntent intent, GeofenceAddHandler handler)
			throws IllegalAccessException, InvocationTargetException, ClassNotFoundException {
		List<Object> gmsFences = new ArrayList<Object>();
		for (Geofence fence : fences) {
			gmsFences.add(fence.getGeofence());
		}
		call(client.getClass(), client, "addGeofences", gmsFences, intent,
				proxy(Class.forName(GMS_LOCATION + "LocationClient$OnAddGeofencesResultListener"), handler));
	}

	public void removeGeofences(PendingIntent intent, GeofenceRemoveHandler handler)
			throws IllegalAccessException, InvocationTargetException, ClassNotFoundException {
		call(client.getClass(), client, "removeGeofences", intent,
				proxy(Class.forName(GMS_LOCATION + "LocationClient$OnRemoveGeofencesResultListener"), handler));
	}

	public void removeGeofencesById(List<String> ids, GeofenceRemoveHandler handler)
			throws IllegalAccessException, InvocationTargetException, ClassNotFoundException {
		call(client.getClass(), client, "removeGeofences", ids,
				proxy(Class.forName(GMS_LOCATION + "LocationClient$OnRemoveGeofencesResultListener"), handler));
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/**
	 * Calls the public method of that name whose parameters take the given arguments; a null target
	 * calls a static method.
	 */
	static Object call(Class<?> type, Object target, String name, Object... args) throws IllegalAccessException, InvocationTargetException {
		for (Method method : type.getMethods()) {
			Class<?>[] params = method.getParameterTypes();
			boolean fits = method.getName().equals(name) && params.length == args.length;
			for (int i = 0; fits && i < params.length; i++) {
				fits = args[i] == null ? !params[i].isPrimitive() : params[i].isPrimitive() || params[i].isInstance(args[i]);
			}
			if (fits) {
				return method.invoke(target, args);
			}
		}
		throw new IllegalStateException(String.format("%s has no method %s", type.getName(), name));
	}
}
