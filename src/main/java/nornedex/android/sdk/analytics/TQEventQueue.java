package nornedex.android.sdk.analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * All access locks on this queue. events() drains it.
 */
public class TQEventQueue {
	private ArrayList<TQEvent> events_;

	public TQEventQueue() {
		events_ = new ArrayList<TQEvent>();
	}

	public int size() {
		synchronized (this) {
			return events_.size();
		}
	}

	/**
	 * Serializes and clears under one lock and returns the URL-encoded JSON array.
	 */
	public String events() {
		String result = "[";

		synchronized (this) {
			for (int i = 0; i < events_.size(); i++) {
				TQEvent tqEvent = events_.get(i);
				result += "{";
				result += "\"key\":" + JSONObject.quote(String.valueOf(tqEvent.event));
				if (tqEvent.segmentation != null) {
					String segmentation = "{";
					String[] keys = tqEvent.segmentation.keySet().toArray(new String[0]);
					for (int j = 0; j < keys.length; j++) {
						segmentation += JSONObject.quote(String.valueOf(keys[j])) + ":" + JSONObject.quote(String.valueOf(tqEvent.segmentation.get(keys[j])));
						if (j + 1 < keys.length) {
							segmentation += ",";
						}
					}
					segmentation += "}";
					result += ",\"segmentation\":" + segmentation;
				}
				result += ",\"count\":" + tqEvent.count;
				result += ",\"timestamp\":" + (long)tqEvent.timestamp;
				result += "}";
				if (i + 1 < events_.size()) {
					result += ",";
				}
			}
			events_.clear();
		}

		result += "]";
		try {
			result = URLEncoder.encode(result, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		return result;
	}

	public void recordEvent(String event, int count) {
		recordEvent(event, null, count);
	}

	/**
	 * Merges with a queued event of the same name and segmentation, adding the count and averaging
	 * the timestamp.
	 */
	public void recordEvent(String event, Map<String, String> segmentation, int count) {
		synchronized (this) {
			for (int i = 0; i < events_.size(); i++) {
				TQEvent tqEvent = events_.get(i);
				if (tqEvent.event.equals(event) && (tqEvent.segmentation == null ? segmentation == null
						: tqEvent.segmentation.equals(segmentation))) {
					tqEvent.count += count;
					tqEvent.timestamp = (tqEvent.timestamp + (System.currentTimeMillis() / 1000.0)) / 2;
					return;
				}
			}

			TQEvent tqEvent = new TQEvent();
			tqEvent.event = event;
			tqEvent.segmentation = segmentation;
			tqEvent.count = count;
			tqEvent.timestamp = System.currentTimeMillis() / 1000.0;
			events_.add(tqEvent);
		}
	}
}
