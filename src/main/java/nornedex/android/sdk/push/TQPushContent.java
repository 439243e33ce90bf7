/*
 * Fetches a push's custom content. It builds a "campaigns/o" GET with method get_content and the
 * pid, runs it in an AsyncTask, reads the whole body as UTF-8 and parses it as a JSON array for
 * the callback. The status code is not checked, so only the parse decides success. Any exception,
 * network or JSON, leads to onError.
 */
package nornedex.android.sdk.push;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONTokener;

import nornedex.android.sdk.TQ;

public class TQPushContent
{
	AsyncTask<Void, Void, Void> _pushContentTask;
	
	/**
	 * The callback runs on the AsyncTask's background thread, so TQInbox's database update happens
	 * there too.
	 */
	void requestPushContent(final String pushId, final TQPushContentCallback callback)
	{
		_pushContentTask = new AsyncTask<Void, Void, Void>() {
			@Override
	    	protected Void doInBackground(Void... params) 
			{

				String data = "campaigns/o";
				
				data += "?app_key="+ TQ.getAppKey();
				data += "&device_id=" + TQ.getUdid();
				data += "&timestamp=" + (long)(System.currentTimeMillis()/1000.0);
				data += "&sdk_version=1.0";
				data += "&method=" + "get_content";
				data += "&pid=" + pushId;
				
				String request = data;
				DefaultHttpClient httpclient = new DefaultHttpClient();
				try 
				{
					HttpGet req = new HttpGet(new URI(TQ.getAppHost()+"/"+request));
					HttpResponse res2 = httpclient.execute(req);
					// Uses a read buffer of 8 chars.
					BufferedReader reader = new BufferedReader(new InputStreamReader(res2.getEntity().getContent(), "UTF-8"), 8);
					StringBuilder sb = new StringBuilder();
 
					String line = null;
					
					while ((line = reader.readLine()) != null) 
					{
						// Each line gets a newline back, which does not affect JSON parsing.
						sb.append(line + "\n");
					}
 
					String result = sb.toString();
					JSONTokener tokener = new JSONTokener(result);
					// The body must begin with an array, or JSONException sends control to
					// onError.
					JSONArray finalResult = new JSONArray(tokener);
					
					//Connection end
					httpclient.getConnectionManager().shutdown();
					
					callback.onSuccess(finalResult);
					Log.d("NornedexSDK","ok ->"+request);
				} 
				catch (Exception e) 
				{
					Log.d("NornedexSDK",e.toString());
					Log.d("NornedexSDK","error ->"+request);
					httpclient.getConnectionManager().shutdown();
					callback.onError();
				}
				

				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) 
			{
				// Clears the task reference once it has finished.
				_pushContentTask = null;
			}
		};
		
		_pushContentTask.execute(null, null, null);
	}
	
}
