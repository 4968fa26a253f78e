/*
 * Stores and loads images and raw byte payloads, each keyed by this instance's storeName plus a
 * type and a name, through an AttachmentStore that is created with this object as its callback.
 * Reads look up a record id, fetch that record and strip the wrapper with
 * RecordFormat.getPayloadBytes; writes wrap the data with RecordFormat.buildRecordBytes. Each
 * method catches its exceptions and reports failure as null, -1 or false.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Saves and reads named, typed byte payloads in the record store named rmsName, and wraps each payload
 * with RecordFormat before storing it.
 */
public final class RecordImageStore implements ResultCallback {

	private String storeName = null;
	public AttachmentStore store = null;

	public RecordImageStore(String rmsName, String storeName)
	{
		this.storeName = storeName;
		store = new AttachmentStore(this, rmsName);
	}

  /**
   * Deletes a store by name directly through RecordStore and returns false on any exception, for
   * example when no store has that name.
   */
  public static boolean	deleteStore(String storeName)
  {
    try
    {
      RecordStore.deleteRecordStore(storeName);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

	/**
	 * Returns the record count after opening, creating the store if needed, or -1 if opening fails
	 * or throws.
	 */
	public final int openStore()
	{
		int result = -1;

		try
		{
			if (store.open(true))
			{
				result = store.getRecordCount();
			}
		}
		catch (Exception e)
		{
			e.toString();
		}

		return result;
	}

	public final boolean close()
	{
		 return store.close();
	}

	public final boolean deleteStore()
	{
		boolean result = false;

		try
		{
			result = store.deleteStore();
		}
		catch (Exception e)
		{
			e.toString();
		}
		return result;
	}


	/**
	 * Returns null when the bytes cannot be decoded or are null.
	 */
	public final Image decodeImage(byte[] imageBytes)
	{
		Image img = null;

		try
		{
			img = Image.createImage(imageBytes, 0, imageBytes.length);
		}
		catch (Exception e)
		{
			e.toString();
		}

		return img;
	}

	/**
	 * Only a positive id from findRecord counts as found; otherwise, or on any exception, the
	 * result is null.
	 */
	public final byte[] readBytes(String type, String name)
	{
		byte[] payloadData = null;

		try
		{
			int rid = store.findRecord(storeName, type, name);

			if (rid > 0) 
			{
				byte[] recordData = store.getRecord(rid);

				payloadData = RecordFormat.getPayloadBytes(recordData);
			}
		}
		catch (Exception e)
		{
			e.toString();
		}

		return payloadData;
	}

	public final Image readImage(String type, String name)
	{
		Image img = null;

		try
		{
			int rid = store.findRecord(storeName, type, name);

			if (rid > 0) 
			{
				byte[] recordData = store.getRecord(rid);
				byte[] payloadData = RecordFormat.getPayloadBytes(recordData);

				// An exception here, for example from bytes that are not an image, leaves img
				// null.
				img = Image.createImage(payloadData, 0, payloadData.length);
			}
		}
		catch (Exception e)
		{
			e.toString();
		}

		return img;
	}

	/**
	 * Updates the record when type and name already exist and adds a new one otherwise, so a pair
	 * is never stored twice through this method. It returns -1 on failure, and width and height
	 * are not used.
	 */
	public final int save(int width, int height, String type, String name, byte[] data)
	{
		int rid = -1;

		try
		{
			rid = store.findRecord(storeName, type, name);
			if (rid > 0) 
			{
				rid = saveExisting(rid, type, name, data);
			}
			else
			{
				rid = saveNew(type, name, data);
			}
		}
		catch (Exception e)
		{
			e.toString();
		}

		return rid;
	}

	/**
	 * Returns the id given by addRecord, or -1 if wrapping or adding throws.
	 */
	private int saveNew(String type, String name, byte[] data)
	{
		int rid = -1;

		try
		{
			byte[] recordBytes = RecordFormat.buildRecordBytes(storeName, type, name, data);
			rid = store.addRecord(recordBytes);

		}
		catch (Exception e)
		{
			e.toString();
		}

		return rid;
	}

	/**
	 * Returns whatever setRecord reports, or -1 if wrapping or writing throws.
	 */
	private int saveExisting(int rid, String type, String name, byte[] data)
	{
		int row = -1;

		try
		{
			byte[] recordBytes = RecordFormat.buildRecordBytes(storeName, type, name, data);
			row = store.setRecord(rid, recordBytes);
		}
		catch (Exception e)
		{
			e.toString();
		}

		return row;
	}
}
