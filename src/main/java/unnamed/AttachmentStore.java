package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The one wrapper over a record store (RMS). Records are laid out by RecordFormat
 * (header, title, description, payload); lookups go through FieldRecordFilter and
 * KeyRecordFilter. Failures leave their text in error.
 */
public final class AttachmentStore
{
	public String error = null;
	private ResultCallback owner;
	private String name;
	private RecordStore rs = null;

	public AttachmentStore(ResultCallback owner, String rmsName)
	{
		this.owner = owner;
		this.name = rmsName;
	}

	/**
	 * Opens the store (creating it when create is true); an open store stays open.
	 */
	public final boolean open(boolean create)
	{
		// Reusing the open store keeps one open per instance, so a single close releases it.
		if (rs != null)
		{
			return true;
		}
		try
		{
			rs = RecordStore.openRecordStore(name, create);
			return true;
		}
		catch (Exception e)
		{
			error = new StringBuffer("Open store ").append(name).append(" exception: ").append(e.toString()).toString();
			rs = null;
			return false;
		}
	}

	public final boolean close()
	{
		if (rs == null)
		{
			return true;
		}
		try
		{
			rs.closeRecordStore();
			return true;
		}
		catch (Exception e)
		{
			error = e.toString();
			return false;
		}
		finally
		{
			// rs is cleared even when closing throws, so the next open starts over.
			rs = null;
		}
	}

	/**
	 * Closes the store and deletes it with all its records.
	 */
	public final boolean deleteStore()
	{
		// Closed first, because deleteRecordStore refuses a store that is still open.
		close();
		try
		{
			RecordStore.deleteRecordStore(name);
			return true;
		}
		catch (Exception e)
		{
			error = e.toString();
			return false;
		}
	}

	public final int getRecordCount()
	{
		try
		{
			// With the store closed rs is null, the call throws, and -1 comes back.
			return rs.getNumRecords();
		}
		catch (Exception e)
		{
			error = e.toString();
			return -1;
		}
	}

	/**
	 * An open store reports 1, a closed one -1 (a record store has no numeric id).
	 */
	public final int getStoreId()
	{
		return (rs != null) ? 1 : -1;
	}

	/**
	 * The id of the first record whose header, title and description match, or -1.
	 */
	public final int findRecord(String header, String title, String description)
	{
		try
		{
			RecordEnumeration e = enumerateRecords(header, title, description);
			// Only the first match is taken, and the enumeration is destroyed to release it.
			int id = e.hasNextElement() ? e.nextRecordId() : -1;
			e.destroy();
			if (id < 0)
			{
				error = new StringBuffer("Record not found: ").append(description).toString();
			}
			return id;
		}
		catch (Exception e)
		{
			error = e.toString();
			return -1;
		}
	}

	/**
	 * The ids (Integer) of all records whose header and title match.
	 */
	public final Vector findRecords(String header, String title)
	{
		Vector ids = new Vector();
		try
		{
			// Unlike findRecord, only header and title are compared.
			RecordEnumeration e = rs.enumerateRecords(new KeyRecordFilter(header, title), null, false);
			while (e.hasNextElement())
			{
				ids.addElement(new Integer(e.nextRecordId()));
			}
			e.destroy();
		}
		catch (Exception e)
		{
			error = e.toString();
		}
		// On failure the ids found so far are returned, with the cause left in error.
		return ids;
	}

	public final byte[] getRecord(int id)
	{
		try
		{
			return rs.getRecord(id);
		}
		catch (Exception e)
		{
			error = e.toString();
			return null;
		}
	}

	public final String readRecord(int id)
	{
		byte[] data = getRecord(id);
		// Decoded with the platform default encoding.
		return (data == null) ? null : new String(data);
	}

	/**
	 * Returns the new record's id, or -1.
	 */
	public final int addRecord(byte[] data)
	{
		try
		{
			// A null data throws here and gives -1.
			return rs.addRecord(data, 0, data.length);
		}
		catch (Exception e)
		{
			error = new StringBuffer("Add record exception: ").append(e.toString()).toString();
			return -1;
		}
	}

	/**
	 * Replaces record id; returns id, or -1.
	 */
	public final int setRecord(int id, byte[] data)
	{
		try
		{
			rs.setRecord(id, data, 0, data.length);
			return id;
		}
		catch (Exception e)
		{
			error = new StringBuffer("Set record exception: ").append(e.toString()).toString();
			return -1;
		}
	}

	public final boolean deleteRecord(int id)
	{
		try
		{
			rs.deleteRecord(id);
			return true;
		}
		catch (Exception e)
		{
			error = new StringBuffer("Delete record exception: ").append(e.toString()).toString();
			return false;
		}
	}

	public final RecordEnumeration enumerateRecords()
	{
		try
		{
			// Unfiltered and unordered; the enumeration is not kept updated.
			return rs.enumerateRecords(null, null, false);
		}
		catch (Exception e)
		{
			error = e.toString();
			return null;
		}
	}

	/**
	 * Records whose header, title and description match; a null field matches any.
	 */
	public final RecordEnumeration enumerateRecords(String header, String title, String description)
	{
		try
		{
			return rs.enumerateRecords(new FieldRecordFilter(header, title, description), null, false);
		}
		catch (Exception e)
		{
			error = e.toString();
			return null;
		}
	}

	/**
	 * Deletes every record; the store is opened for it (not created) and left as it was found.
	 */
	public final void deleteAll()
	{
		boolean wasOpen = (rs != null);
		try
		{
			// Opened without create, so a missing store is not made just to be emptied.
			if (open(false))
			{
				RecordEnumeration e = rs.enumerateRecords(null, null, false);
				while (e.hasNextElement())
				{
					// The enumeration is not kept updated, so deleting the records it lists does
					// not disturb it.
					rs.deleteRecord(e.nextRecordId());
				}
				e.destroy();
			}
		}
		catch (Exception e)
		{
			error = e.toString();
		}
		if (!wasOpen)
		{
			close();
		}
	}

	/**
	 * The names of all record stores of the suite; never null.
	 */
	public final String[] listNames()
	{
		String[] names = RecordStore.listRecordStores();
		// listRecordStores gives null when the suite has no stores.
		return (names == null) ? new String[0] : names;
	}
}
