/*
 * Writes log messages into a record store through AttachmentStore, each record built by
 * RecordFormat from the store name, the title, the current date and the message. While the static
 * offline flag is set, open, close, deleteStore and send do nothing and return -1 or false. If the
 * flag is set before construction, no connector is created.
 */
package unnamed;

import java.util.Date;

/**
 * The log record store: send adds each message to it as a dated record.
 */
public final class LogStore implements ResultCallback
{
	public static boolean offline = false;

	/**
	 * The connecter
	 */
	private AttachmentStore connector;

	public String lastError;

	private String storeName;

	private String title;

	public final int open()
	{
		try
		{
			if(offline)
			{
				return -1;
			}
			else
			{
				// Returns the record count after a successful open, and -1 otherwise; an
				// exception's text is kept in lastError.
				if(connector.open(true))
				{
					return connector.getRecordCount();
				}
				else
				{
					return -1;
				}
			}
		}
		catch (Exception e)
		{
			lastError = e.toString();
			return -1;
		}
	}

	public final boolean close()
	{
		if(offline)
		{
			return false;
		}
		else
		{
			return connector.close();
		}
	}

	public final boolean deleteStore()
	{
		if(offline)
		{
			return false;
		}
		try
		{
			if(connector.deleteStore())
			{
				return true;
			}
		}
		catch (Exception exception)
		{
		}
		return false;
	}

	/**
	 * Send a message string
	 */
	public final int send(String message)
	{
		if(offline)
		{
			return -1;
		}
		try
		{
			// The store is opened and closed around every record, independently of open and close.
			connector.open(true);
			byte[] data = RecordFormat.buildRecord(storeName, title, (new Date()).toString(), message);
			int status = connector.addRecord(data);
			connector.close();
			return status;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, including one while building the record, gives -1.
			return -1;
		}
	}

	public LogStore(String name, String recordTitle)
	{
		lastError = null;
		connector = null;
		storeName = null;
		title = null;
		if(offline)
		{
			return;
		}
		storeName = name;
		title = recordTitle;
		connector = new AttachmentStore(this, storeName);
		return;
	}
}
