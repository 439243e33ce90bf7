package nornedex.android.sdk.analytics;

import java.util.Map;

/**
 * Public mutable fields. A new instance has no name, no segmentation and a count of zero.
 */
public class TQEvent {
	public String event;
	public Map<String, String> segmentation;
	public int count;
	public double timestamp;

	public TQEvent() {
		event = null;
		segmentation = null;
		count = 0;
		timestamp = 0;
	}
}
