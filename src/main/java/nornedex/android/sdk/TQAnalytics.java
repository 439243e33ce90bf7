package nornedex.android.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import nornedex.android.sdk.analytics.SAGeoEventQueue;
import nornedex.android.sdk.analytics.TQDeviceInfo;
import nornedex.android.sdk.analytics.TQEventQueue;
import nornedex.android.sdk.common.TQConnectionQueue;

/**
 * Session and event reporting. Every request goes through TQConnectionQueue under controller "i".
 */
public class TQAnalytics {
	private static TQAnalytics shared_ = null;
	private String controller_;
	private TQEventQueue eventQueue_;
	private SAGeoEventQueue geoEventQueue_;

	private double unsentSessionLength_;
	private double lastTime_;
	private Timer timer_;

	private boolean isVisible_;

	public static TQAnalytics shared() {
		if (shared_ == null) {
			shared_ = new TQAnalytics();
		}
		return shared_;
	}

	private TQAnalytics() {
		controller_ = "i";
		eventQueue_ = new TQEventQueue();
		geoEventQueue_ = new SAGeoEventQueue();
		// The timer fires every 30 s, first 30 s after this singleton is created, for the life of
		// the process. Ticks do nothing unless the app is visible.
		timer_ = new Timer();
		timer_.schedule(new TimerTask() {
			@Override
			public void run() {
				onTimer();
			}
		}, 30 * 1000, 30 * 1000);

		isVisible_ = false;
		unsentSessionLength_ = 0;
	}

	public synchronized void start() {
		// Resetting the clock here keeps time spent stopped out of the session length.
		lastTime_ = System.currentTimeMillis() / 1000.0;
		isVisible_ = true;
		beginSession();
	}

	public synchronized void stop() {
		isVisible_ = false;
		double currTime = System.currentTimeMillis() / 1000.0;
		// Only whole seconds are sent and the fraction carries over. For example, 12.7 s accrued
		// sends 12 and keeps 0.7 for the next report.
		unsentSessionLength_ += currTime - lastTime_;
		int duration = (int)unsentSessionLength_;
		endSessionWithDuration(duration);
		unsentSessionLength_ -= duration;
	}

	private void beginSession() {
		String data;
		data = "metrics=" + TQDeviceInfo.getMetrics(TQ.getContext());
		data += "&settings=" + TQDeviceInfo.getSettings();
		TQConnectionQueue.shared().addToQueue(controller_, "begin_session", data);
	}

	private void updateSessionDuration(int duration) {
		String data;
		data = "session_duration=" + duration;
		TQConnectionQueue.shared().addToQueue(controller_, "session_duration", data);
	}

	private void endSessionWithDuration(int duration) {
		String data;
		data = "session_duration=" + duration;
		TQConnectionQueue.shared().addToQueue(controller_, "end_session", data);
	}

	private void addEventToConnectionQueue() {
		if (eventQueue_.size() > 0) {
			String data;
			data = "data=" + eventQueue_.events();
			TQConnectionQueue.shared().addToQueue(controller_, "events", data);
		}
	}

	private void addGeoEventToConnectionQueue() {
		if (geoEventQueue_.size() > 0) {
			String data;
			data = "data=" + geoEventQueue_.events();
			TQConnectionQueue.shared().addToQueue(controller_, "geo_events", data);
		}
	}

	public synchronized void recordEvent(String event, int count) {
		eventQueue_.recordEvent(event, count);
		// Events are flushed once five or more are queued, and also on each visible timer tick.
		if (eventQueue_.size() >= 5) {
			addEventToConnectionQueue();
		}
	}

	public synchronized void recordEvent(String event, Map<String, String> segmentation, int count) {
		eventQueue_.recordEvent(event, segmentation, count);
		if (eventQueue_.size() >= 5) {
			addEventToConnectionQueue();
		}
	}

	public void recordSocial(String facebookId, String gender, Integer birthdayTimestamp) {
		String result;
		result = "{";
		result += "\"facebookId\":\"" + facebookId + "\"";
		result += ",\"gender\":\"" + gender + "\"";
		// birthdayTimestamp must not be null, or toString throws here.
		result += ",\"birthdayTimestamp\":\"" + birthdayTimestamp.toString() + "\"";
		result += "}";
		try {
			// UTF-8 is always supported in Java, so the catch is not reached.
			result = URLEncoder.encode(result, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		String data = "data=" + result;
		TQConnectionQueue.shared().addToQueue(controller_, "social", data);
	}

	/**
	 * lastTime_ moves forward on every tick, so each tick adds only the time since the previous
	 * tick or start.
	 */
	private synchronized void onTimer() {
		if (isVisible_) {
			double currTime = System.currentTimeMillis() / 1000.0;
			unsentSessionLength_ += currTime - lastTime_;
			lastTime_ = currTime;
			int duration = (int)unsentSessionLength_;
			updateSessionDuration(duration);
			unsentSessionLength_ -= duration;

			addEventToConnectionQueue();
			addGeoEventToConnectionQueue();
		}
	}
}
