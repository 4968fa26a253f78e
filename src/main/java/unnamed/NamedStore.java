/*
 * Stores string values in an AttachmentStore under a (store name, application, key) triple,
 * formatting each record with RecordFormat. setValue overwrites the record found for that triple
 * or adds one, and getValue returns its payload. Failures come back as -1 or null, and the
 * exception detail is not kept.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;

public final class NamedStore implements ResultCallback
{
	private String sRecordStoreName;
	public AttachmentStore store;

	public NamedStore(String sName, String configValue)
	{
		super();
		store = null;
		sRecordStoreName = sName;
		store = new AttachmentStore(this, sName);
	}

	/**
	 * Returns the record count after opening, creating the store if needed, or -1 on failure.
	 */
	public final int openStore()
	{
		boolean bSuccess = false;
		try
		{
			bSuccess = store.open(true);
			if(!bSuccess)
				return -1;
			return store.getRecordCount();
		}
		catch(Exception e)
		{
			e.toString();
			return -1;
		}
	}

	public final boolean close()
	{
		return store.close();
	}

	public final String getValue(String sApp, String sKey)
	{
		int nRecordId = 0;
		try
		{
			nRecordId = store.findRecord(sRecordStoreName, sApp, sKey);
			// Ids start at 1, so zero or less means no record matched and null is returned.
			if(nRecordId > 0)
			{
				String s = store.readRecord(nRecordId);
				String sValue = RecordFormat.getPayloadFromString(s);
				return sValue;
			}
		}
		catch(Exception re)
		{
			re.getMessage().toString();
		}
		return null;
	}

	/**
	 * Returns whatever updateRecord or addNewRecord returns: setRecord's result for an existing
	 * record, the new id otherwise, and -1 on error.
	 */
	public final int setValue(String sApp, String sKey, String sValue)
	{
		int nResult = 0;
		try
		{
			int nRecord = store.findRecord(sRecordStoreName, sApp, sKey);
			if(nRecord > 0)
				nResult = updateRecord(nRecord, sApp, sKey, sValue);
			else
				nResult = addNewRecord(sApp, sKey, sValue);
		}
		catch(Exception re)
		{
			re.getMessage().toString();
			return -1;
		}
		return nResult;
	}

	private int addNewRecord(String sApp, String sKey, String sValue)
	{
		int nResult = 0;
		try
		{
			byte result[] = RecordFormat.buildRecord(sRecordStoreName, sApp, sKey, sValue);
			nResult = store.addRecord(result);
		}
		catch(Exception re)
		{
			re.getMessage().toString();
			return -1;
		}
		return nResult;
	}

	private int updateRecord(int nRecord, String sApp, String sKey, String sValue)
	{
		int nResult = 0;
		try
		{
			byte abRecord[] = RecordFormat.buildRecord(sRecordStoreName, sApp, sKey, sValue);
			nResult = store.setRecord(nRecord, abRecord);
		}
		catch(Exception re)
		{
			re.getMessage().toString();
			return -1;
		}
		return nResult;
	}

	public final RecordEnumeration enumerateRecords()
	{
		return store.enumerateRecords();
	}

	/**
	 * Only the next record is examined: its payload is returned, and null comes back when none
	 * remain, when it is empty, or on any error.
	 */
	public static String readNextValue(RecordEnumeration ee)
	{
		String sValue = null;
		try
		{
			do
			{
				if(!ee.hasNextElement())
					break;
				byte abData[] = ee.nextRecord();
				if(abData.length <= 0)
					break;
				sValue = RecordFormat.getPayloadString(abData);
				return sValue;
			} while(true);
		}
		catch(Exception e) { }
		return null;
	}
}
