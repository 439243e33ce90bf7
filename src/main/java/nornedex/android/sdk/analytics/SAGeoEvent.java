package nornedex.android.sdk.analytics;

import java.util.Map;

/**
 * Public mutable fields. A new instance has no campaign, no trigger and a count of zero.
 */
public class SAGeoEvent {
	public String campaign;
	public Map<String, String> trigger;
	public GeoEventType type;
	public int count;
	public double timestamp;

	public SAGeoEvent() {
		campaign = null;
		trigger = null;
		type = null;
		count = 0;
		timestamp = 0;
	}
}
