/*
 * Queues GET request paths for the app host and sends them in order, one at a time, on a
 * background thread. addToQueue builds the query string, appends it to the concurrent queue and
 * calls tick, and the timer also calls tick every 30 seconds. tick starts a worker only when none
 * is alive and the queue is not empty. The worker peeks at the head and removes it only after a
 * successful send, so a failed request stays first and is retried on a later tick.
 */
package nornedex.android.sdk.common;

import android.util.Log;

import java.io.InputStream;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.OpenUDID.OpenUDID_manager;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import nornedex.android.sdk.TQ;

public class TQConnectionQueue{
	private static TQConnectionQueue shared_;
	private ConcurrentLinkedQueue<String> queue_;
	private Thread thread_;
	private Timer timer_;
	
	private TQConnectionQueue() {
		queue_ = new ConcurrentLinkedQueue<String>();
		
		thread_ = null;
		timer_ = null;
		
		timer_ = new Timer();
		// The first run comes 30 seconds after construction, then every 30 seconds (30*1000 ms),
		// so queued requests are retried with no new calls.
		timer_.schedule(
		    new TimerTask() {
		        @Override
		        public void run() {
		        	onTimer();
		        }
		    }, 30*1000, 30*1000);
	}
	
	/**
	 * Creates the single instance lazily; the first call also starts the retry timer.
	 */
	public static TQConnectionQueue shared() {
		if (shared_ == null) {
			shared_ = new TQConnectionQueue();
		}
		return shared_;
	}

	private void onTimer() {
		tick();
	}

	/**
	 * params is appended as given after "&". For example, ("campaigns/i", "mobile_opened",
	 * "pid=7") gives
	 * "campaigns/i?app_key=…&device_id=…&timestamp=…&sdk_version=1.0&method=mobile_opened&pid=7".
	 */
	public void addToQueue(String controller, String method, String params) {
		// Build request
		String data = controller;
		
		data += "?app_key="+ TQ.getAppKey();
		data += "&device_id=" + TQ.getUdid();
		// Seconds since the epoch, with the fraction dropped.
		data += "&timestamp=" + (long)(System.currentTimeMillis()/1000.0);
		data += "&sdk_version=1.0";
		data += "&method=" + method;
		data += "&" + params;
		
		// Save request in cache
		queue_.offer(data);

		tick();
	}
	
	/**
	 * Synchronized so the timer and addToQueue cannot both see no live worker and start two
	 * threads.
	 */
	private synchronized void tick() {
		if (thread_ == null || !thread_.isAlive()) {
			if (queue_.isEmpty() == false) {
				thread_ = new Thread() {
					@Override
					public void run() {
						String request = queue_.peek();
						
						while (request != null) {
							int res = request.indexOf("REPLACE_UDID");
							if (res != -1) {
								if (OpenUDID_manager.isInitialized() == false) {
									// The request stays at the head, and sending stops until a
									// later tick finds OpenUDID initialized.
									break;
								}
								// Only the local copy is rewritten, and the queued entry keeps the
								// placeholder.
								request = request.replaceFirst("REPLACE_UDID", OpenUDID_manager.getOpenUDID());
							}
							DefaultHttpClient httpclient = new DefaultHttpClient();
							try {
								HttpGet req = new HttpGet(new URI(TQ.getAppHost()+"/"+request));
								HttpResponse res2 = httpclient.execute(req);
								// Only 5xx counts as failure. A 4xx response is treated as
								// delivered and removed.
								if (res2.getStatusLine().getStatusCode() >= 500) {
									throw new Exception("HTTP " + res2.getStatusLine().getStatusCode());
								}
								
								InputStream instream = res2.getEntity().getContent();
								
								while (instream.read() != -1) {}
								
								httpclient.getConnectionManager().shutdown();
								
								Log.d("NornedexSDK","ok ->"+request);
								// Only this worker removes entries, so the head is still the entry
								// that was peeked.
								queue_.poll();
							} catch (Exception e) {
								Log.d("NornedexSDK",e.toString());
								Log.d("NornedexSDK","error ->"+request);
								break;
							} finally {
								httpclient.getConnectionManager().shutdown();
							}
							request = queue_.peek();						
						}
					}
				};
				thread_.start();
			}
		}
	}
}
