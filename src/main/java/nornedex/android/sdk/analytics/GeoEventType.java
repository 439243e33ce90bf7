package nornedex.android.sdk.analytics;

/**
 * Sent by ordinal, so new constants go at the end.
 */
public enum GeoEventType {
	GeoEventTypeSwipeThrough,
	GeoEventTypeTapThrough
}
