package nornedex.android.sdk.push;

import nornedex.android.sdk.push.TQInbox.TQInboxMessageStatus;
import nornedex.android.sdk.push.TQInbox.TQInboxMessageType;

/**
 * Snapshot of one inbox row. Setters are private, so values are fixed at construction, and any
 * field may be null.
 */
public class TQInboxMessage
{
	private String id;
	private String alert;
	private String content;
	private TQInboxMessageType type;
	private TQInboxMessageStatus status;
	private Boolean complete;
	private String timestamp;
	
	/**
	 * Returns message id
	 */
	public String getId()
	{
		return id;
	}
	
	/**
	 * Return message alert
	 */
	public String getAlert()
	{
		return alert;
	}
	
	/**
	 * Return message custom content
	 * Not all custom content is a full html, could be just tags or link
	 */
	public String getContent()
	{
		// Null for PUSH messages. Otherwise holds HTML, a link or a tag string, depending on
		// getType().
		return content;
	}
	
	/**
	 * Return message type
	 */
	public TQInboxMessageType getType()
	{
		return type;
	}
	
	/**
	 * Returns message status
	 */
	public TQInboxMessageStatus getStatus()
	{
		// Only UNREAD or READ when built from the database, since ALL is never stored.
		return status;
	}
	
	/**
	 * Returns message completeness status
	 */
	public Boolean getComplete()
	{
		// True for messages returned by TQInbox lookups and lists, because those queries filter on
		// COMPLETE=1.
		return complete;
	}
	
	/**
	 * Returns message timestamp
	 */
	public String getTimestamp()
	{
		// Milliseconds since epoch as decimal text, set when the push was received.
		return timestamp;
	}
	
	private void setId(String id)
	{
		this.id = id;
	}
	
	private void setAlert(String alert)
	{
		this.alert = alert;
	}
	
	private void setContent(String content)
	{
		this.content = content;
	}
	
	private void setType(TQInboxMessageType type)
	{
		this.type = type;
	}
	
	private void setStatus(TQInboxMessageStatus status)
	{
		this.status = status;
	}
	
	private void setComplete(Boolean complete)
	{
		this.complete = complete;
	}
	
	private void setTimestamp(String timestamp)
	{
		this.timestamp = timestamp;
	}
	
	/*
	 * Constructors
	 */
	public TQInboxMessage (String id, String alert, String content, TQInboxMessageType type, TQInboxMessageStatus status, Boolean complete, String timestamp)
	{
		setId (id);
		setAlert(alert);
		setContent(content);
		setType(type);
		setStatus(status);
		setComplete(complete);
		setTimestamp(timestamp);
	}
}
