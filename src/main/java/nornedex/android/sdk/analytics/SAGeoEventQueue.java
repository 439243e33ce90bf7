package nornedex.android.sdk.analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * All access locks on this queue. events() drains it.
 */
public class SAGeoEventQueue {
	private ArrayList<SAGeoEvent> events_;

	public int size() {
		synchronized (this) {
			return events_.size();
		}
	}

	/**
	 * Serializing and clearing happen under one lock, so an event recorded at the same time lands
	 * in the next batch and is not lost. An empty queue yields an encoded "[]".
	 */
	public String events() {
		String result = "[";

		synchronized (this) {
			for (int i = 0; i < events_.size(); i++) {
				SAGeoEvent saEvent = events_.get(i);
				result += "{";
				result += "\"campaign\":\"" + saEvent.campaign + "\"";
				if (saEvent.trigger != null) {
					String triggerJSON = "{";
					String[] keys = saEvent.trigger.keySet().toArray(new String[0]);
					for (int j = 0; j < keys.length; j++) {
						String key = keys[j];
						String val = saEvent.trigger.get(key);
						triggerJSON += "\"" + key + "\"" + ":" + "\"" + val + "\"";
						if (j + 1 < keys.length) {
							triggerJSON += ",";
						}
					}
					triggerJSON += "}";
					result += ",\"trigger\":" + triggerJSON;
				}
				result += ",\"count\":" + saEvent.count;
				// The type is sent as the enum ordinal, so reordering GeoEventType changes the
				// values sent.
				result += ",\"type\":" + saEvent.type.ordinal();
				result += ",\"timestamp\":" + (long)saEvent.timestamp;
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

	/**
	 * Merges on an equal campaign and trigger map, ignoring type. A tap-through matching a stored
	 * swipe-through adds to that entry. A null trigger never matches, so it always adds a new
	 * entry. Campaign must not be null, or later scans throw.
	 */
	public void recordGeoSwipeThroughEvent(String campaign, Map<String, String> trigger, int count) {
		synchronized (this) {
			for (int i = 0; i < events_.size(); i++) {
				SAGeoEvent saEvent = events_.get(i);
				if (saEvent.campaign.equals(campaign) && (saEvent.trigger != null) &&
						saEvent.trigger.equals(trigger)) {
					saEvent.count += count;
					// The merged timestamp is the mean of the old value and now, in seconds. For
					// example, 100 and 200 give 150.
					saEvent.timestamp = (saEvent.timestamp + (System.currentTimeMillis() / 1000.0)) / 2;
					return;
				}
			}

			SAGeoEvent saEvent = new SAGeoEvent();
			saEvent.campaign = campaign;
			saEvent.type = GeoEventType.GeoEventTypeSwipeThrough;
			saEvent.trigger = trigger;
			saEvent.count = count;
			saEvent.timestamp = System.currentTimeMillis() / 1000.0;
			events_.add(saEvent);
		}
	}

	public void recordGeoTapThroughEvent(String campaign, Map<String, String> trigger, int count) {
		synchronized (this) {
			for (int i = 0; i < events_.size(); i++) {
				SAGeoEvent saEvent = events_.get(i);
				if (saEvent.campaign.equals(campaign) && (saEvent.trigger != null) &&
						saEvent.trigger.equals(trigger)) {
					saEvent.count += count;
					saEvent.timestamp = (saEvent.timestamp + (System.currentTimeMillis() / 1000.0)) / 2;
					return;
				}
			}

			SAGeoEvent saEvent = new SAGeoEvent();
			saEvent.campaign = campaign;
			saEvent.type = GeoEventType.GeoEventTypeTapThrough;
			saEvent.trigger = trigger;
			saEvent.count = count;
			saEvent.timestamp = System.currentTimeMillis() / 1000.0;
			events_.add(saEvent);
		}
	}

	public SAGeoEventQueue() {
		events_ = new ArrayList<SAGeoEvent>();
	}
}
