package nornedex.android.sdk.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import nornedex.android.sdk.common.TQConnectionQueue;

/**
 * Local SQLite store of push messages, one row per push id. A row is inserted with only the alert
 * and becomes visible to lookups and lists once its content is fetched and complete is set to 1.
 */
public class TQInbox extends SQLiteOpenHelper {

    protected static final String TAG = "TQInbox";
    
    /**
	 * Message Type Enumerator
	 */
	public enum TQInboxMessageType 
	{ 
		/**
		 * Stored by ordinal in the type column and read back by index, so new constants must go at
		 * the end.
		 */
		PUSH,		//Normal push
		HTML,		//Push with HTML content
		LINK,		//Push with link content (not the Passbook one)
		TAG,		//Push with tags
		PASSBOOK,	//Push with link to download Passbook tables
		YOUTUBE,	//Push for Youtube Videos
	} 
    
	/**
	 * Message Status Enumerator
	 */
	public enum TQInboxMessageStatus
	{
		/**
		 * Read back by index from the read column (0 or 1), so UNREAD must stay first and READ
		 * second. ALL is never stored and only selects a count query.
		 */
		UNREAD,		//Unread message
		READ,		//Read message
 		ALL			//List all messages
	}
	
	/**
	 * Request custom content callback
	 */
	public interface TQInboxCustomContentCallback
	{
		void onSuccess ();
		void onError ();
		
	}
	
	private static final String DATABASE_NAME = "TQ";
	/**
	 * Any version bump runs onUpgrade, which drops the table and every stored message.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "TQINBOX";
	
	/*
	 * (SQLiteOpenHelper)
	 */
	public TQInbox(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/*
	 * (SQLiteOpenHelper)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		String tableCreate = String.format(
				"CREATE TABLE IF NOT EXISTS %s (" + 
						"id TEXT PRIMARY KEY, " +
						"alert TEXT DEFAULT NULL, " + 
						"content TEXT DEFAULT NULL, " +
						"timestamp TEXT DEFAULT NULL, " +
						"type INTEGER DEFAULT 0, " +
						"read BOOLEAN DEFAULT 0, " +
						"complete BOOLEAN DEFAULT 0" +
						")",
				TABLE_NAME);
		
		db.execSQL(tableCreate);
	}
	
	/*
	 * (SQLiteOpenHelper)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// No migration: all rows are discarded and the table is recreated empty.
		db.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_NAME));
		onCreate(db);
	}
	
	/**
	 * Store a push message in the database
	 * 
	 * @return always true
	 */
	public boolean addAlert(String pushId, String alert, String timestamp)
	{
		boolean alertAdded = true;
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", pushId);
		contentValues.put("alert", alert);
		contentValues.put("timestamp", timestamp);
		
		// CONFLICT_REPLACE replaces an existing row with the same id, resetting content, type,
		// read and complete to their defaults. The update then rewrites alert and timestamp on
		// that row.
		if (database.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE) > 0)
        {
            contentValues.remove("id");
            database.update(
            		TABLE_NAME, 
            		contentValues, 
            		"id=?",
            		new String[] { pushId }); // use the primary key here
        }
		database.close();
		
		return alertAdded;
	}
	
	/**
	 * Retrieve custom content from a push
	 */
	public void retrieveCustomContent(final String pushId, final TQInboxCustomContentCallback callback)
	{
		// A null id reports an error through the callback without touching the database.
		if (pushId == null)
		{
			callback.onError();
		}
		else
		{
			SQLiteDatabase db = this.getReadableDatabase();
			// Content counts as present only when complete is 1. Otherwise it is requested from
			// the server, even if no row exists for the id. When content is present, onSuccess is
			// called at once.
			Cursor cursor = db.rawQuery("SELECT id FROM tqinbox WHERE id=? AND COMPLETE=1", new String[] { pushId });
			
	        boolean bSuccess = false;
	        if (cursor.moveToFirst()) {
	            bSuccess = true;
	        }
	        cursor.close();
	        db.close();
	        
	        //Custom content not yet present, so the app will try to fetch it
	        if (!bSuccess)
	        {
	        	TQPushContent pushContent = new TQPushContent();

	        	// Both callbacks run on the request's background thread.
	        	pushContent.requestPushContent(pushId, new TQPushContentCallback() {
	        		
	        		@Override
					public void onSuccess(JSONArray data)
					{
						if (updateCustomContent (pushId, data))
							callback.onSuccess();
						else
							callback.onError();
					}
					
	        		@Override
					public void onError()
					{
						callback.onError();
					}
	        	});
	        }
	        else
	        {
	        	callback.onSuccess();
	        }
		}
		
	}
	
	/**
	 * Update custom content into push message
	 * Saves to the database; false when the data holds no content
	 */
	private boolean updateCustomContent (String pushId, JSONArray data)
	{
		try 
		{
			// Only the first array element is used. A missing element or "content" key throws
			// JSONException, which is logged and leaves the row incomplete.
			JSONObject tmp = data.getJSONObject(0).getJSONObject("content");
			
			// Keys are checked in the order html, link, tag, and the first one present wins. With
			// none, the message stays PUSH with null content.
			TQInboxMessageType type = TQInboxMessageType.PUSH;
			String content = null;
			
			//Check for HTML push
			if (tmp.has("html"))
			{
				type = TQInboxMessageType.HTML;
				content = tmp.getString("html");
			}
			
			//Check for Link push
			else if (tmp.has("link"))
			{
				type = TQInboxMessageType.LINK;
				content = tmp.getString("link");
			}
			
			//Check for Tag push
			else if (tmp.has("tag"))
			{
				type = TQInboxMessageType.TAG;
				content = tmp.getString("tag");
			}
			
			SQLiteDatabase database = this.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("content", content);
			contentValues.put("type", type.ordinal());
			// Marks the row complete so lookups and lists return it. Read is reset to false each
			// time content is saved.
			contentValues.put("complete", true);
			contentValues.put("read", false);
			
			database.update(
					TABLE_NAME, 
					contentValues, 
					"id=?", 
					new String[] { pushId }); // use the primary key here
			
			database.close();
			return true;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns a message based on its pushId
	 * Retrieved from the database
	 */
	public TQInboxMessage getInboxMessage (String pushId)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// Returns null when the id is unknown or its content has not been fetched yet.
		Cursor cursor = db.rawQuery("SELECT id, alert, content, type, complete, read, timestamp FROM TQINBOX WHERE id=? AND COMPLETE=1", new String[] { pushId });
		
		ArrayList<TQInboxMessage> messageList = getInboxMessagesFromCursor(cursor);
		TQInboxMessage message = null;
        if (!messageList.isEmpty()) {
            message = messageList.get(0);
        }
         
        cursor.close();
        db.close();
		
		return message;
	}
	
	/**
	 * Returns all messages from the database
	 */
	public ArrayList<TQInboxMessage> getInboxMessageList ()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT id, alert, content, type, complete, read, timestamp FROM TQINBOX WHERE id IS NOT NULL AND COMPLETE=1", null);
		
		ArrayList<TQInboxMessage> messageList = getInboxMessagesFromCursor(cursor);
         
        cursor.close();
        db.close();
		return messageList;
	}
	
	/**
	 * Returns inboxMessageList from an SQLCursor
	 */
	public ArrayList<TQInboxMessage> getInboxMessagesFromCursor(Cursor cursor)
	{
        ArrayList<TQInboxMessage> messagesList = new ArrayList<TQInboxMessage>();

        if (cursor.moveToFirst()) {
            Boolean continueSearchingForData = true;
 
            while (continueSearchingForData) {
            	
            	String id = cursor.getString(cursor.getColumnIndex("id"));
                String alert = cursor.getString(cursor.getColumnIndex("alert"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                // type and read are parsed as text and used as array indexes. A value outside the
                // enum range throws ArrayIndexOutOfBoundsException.
                TQInboxMessageType type = TQInboxMessageType.values()[Integer.parseInt(cursor.getString(cursor.getColumnIndex("type")))];
                Boolean complete = cursor.getInt(cursor.getColumnIndex("complete")) == 1;
                TQInboxMessageStatus status = TQInboxMessageStatus.values()[Integer.parseInt(cursor.getString(cursor.getColumnIndex("read")))];
                String timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
                
                
                TQInboxMessage msg = new TQInboxMessage(id, alert, content, type, status, complete, timestamp);
                messagesList.add(msg);
 
                continueSearchingForData = cursor.moveToNext();
            }
        }
        return messagesList;
	}
	
	/**
	 * Returns number of messages available 
	 * in different categories (read, unread, all)
	 */
	public int getInboxMessageCount (TQInboxMessageStatus ofStatus)
	{
		int count = 0;
		
		// Counts ignore complete, unlike the lists, so rows still waiting for content are
		// included.
		String query = "SELECT COUNT(id) FROM TQINBOX ";
		switch (ofStatus)
		{
			// ALL, and any other status, adds no WHERE clause.
			default:
				//Will return all items
				break;
			case READ:
				query += "WHERE READ=1";
				break;
			case UNREAD:
				query += "WHERE READ=0";
				break;
		}
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) 
        {
        	count = cursor.getInt(0);
        }

        cursor.close();
        db.close();
        
		return count;
	}
	
	/**
	 * Marks a message as read
	 * 
	 * @return affected rows
	 */
	public int markAsRead (String pushId)
	{
		int markedAsRead = 0;
		
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("read", true);
		// Returns 0 when the id is unknown. Read state can be set whether or not content is
		// complete.
		markedAsRead = database.update(TABLE_NAME,
						contentValues,
						"id=?",
						new String[] { pushId });
		database.close();
		
		return markedAsRead;
	}
	
	/**
	 * Marks a message as unread
	 * 
	 * @return affected rows
	 */
	public int markAsUnread (String pushId)
	{
		int markedAsRead = 0;
		
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("read", false);
		markedAsRead = database.update(TABLE_NAME,
						contentValues,
						"id=?",
						new String[] { pushId });
		database.close();
		
		return markedAsRead;
	}
	
	/**
	 * Removes an item from the inbox
	 */
	public boolean removeMessage(String pushId) {
		SQLiteDatabase database = this.getWritableDatabase();
		
		boolean messageRemoved = database.delete(TABLE_NAME, "id=?", new String[]{pushId}) > 0;
		database.close();
		
		return messageRemoved;
	}

	/**
	 * Adds an item to the connection queue upon opening a push notification
	 */
	public void addPushNotificationToConnectionQueue(String pushId){
	  	 Log.v("tag", "abriu a notifica\u221a\u00df\u221a\u00a3o: "+ pushId);
	   	 // pushId goes into the query string unencoded.
	   	 String pushIdParam = String.format("pid=%s", pushId);
		 TQConnectionQueue.shared().addToQueue("campaigns/i", "mobile_opened", pushIdParam); 
	}
}
