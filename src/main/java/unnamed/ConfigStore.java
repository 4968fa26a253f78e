/*
 * Keeps one configuration document in an AttachmentStore as records tagged with application
 * "SCROLLMIZ" and section "CFG", built and parsed through RecordFormat. The store must be opened
 * with openStore before records are read or added, and closed afterwards. Each failure is written
 * to lastError and signalled by null, -1 or false instead of an exception. clearAll gathers a
 * description string from every record and removes the first SCROLLMIZ/CFG record found under each
 * of those strings as a key.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;

public final class ConfigStore implements ResultCallback
{
	private AttachmentStore store;
	public String lastError;

	public ConfigStore(String sName)
	{
		store = null;
		lastError = null;
		store = new AttachmentStore(this, sName);
	}

	public final String loadConfig()
	{
		int nConfigId;
		String sContent = null;
		try
		{
			// Record ids start at 1, so a positive result means a matching record exists.
			// Otherwise null is returned with lastError untouched, which tells "not found" apart
			// from a failure.
			if((nConfigId = store.findRecord("SCROLLMIZ", "CFG", "1")) > 0)
			{
				String sRecord = store.readRecord(nConfigId);
				sContent = RecordFormat.getPayloadFromString(sRecord);
			}
		}
		catch(Exception re)
		{
			lastError = new StringBuffer("Get record from store exception: ").append(re.toString()).toString();
			return null;
		}
		return sContent;
	}

	/**
	 * Each call adds a new record rather than replacing the existing CFG entry. The two overloads
	 * differ only in which object is serialized.
	 */
	public final int addRecord(ConfigSettings be)
	{
		int nRecordId = 0;
		try
		{
			byte abConfig[] = RecordFormat.buildRecord("SCROLLMIZ", "CFG", "1", be.xmlDoc.serialize());
			nRecordId = store.addRecord(abConfig);
		}
		catch(Exception re)
		{
			lastError = new StringBuffer("Add record to store exception: ").append(re.toString()).toString();
			return -1;
		}
		return nRecordId;
	}

	public final int addRecord(ConfigDocument d)
	{
		int nRecordId = 0;
		try
		{
			byte abConfig[] = RecordFormat.buildRecord("SCROLLMIZ", "CFG", "1", d.table.serialize());
			nRecordId = store.addRecord(abConfig);
		}
		catch(Exception re)
		{
			lastError = new StringBuffer("Add record to store exception: ").append(re.toString()).toString();
			return -1;
		}
		return nRecordId;
	}

	private boolean deleteRecord(String sApp, String sKey)
	{
		boolean bOk = false;
		try
		{
			int nId = findRecordId(sKey);
			bOk = store.deleteRecord(nId);
		}
		catch(Exception re)
		{
			lastError = new StringBuffer("Delete record from store exception: ").append(re.toString()).toString();
			return false;
		}
		return bOk;
	}

	/**
	 * Takes the first id the key's enumeration yields; an empty enumeration throws from
	 * nextRecordId, which ends as -1.
	 */
	private int findRecordId(String sKey)
	{
		RecordEnumeration ee = null;
		int nResult = 0;
		try
		{
			ee = store.enumerateRecords("SCROLLMIZ", "CFG", sKey);
			nResult = ee.nextRecordId();
		}
		catch(Exception re)
		{
			lastError = new StringBuffer("Get record from store exception: ").append(re.toString()).toString();
			return -1;
		}
		return nResult;
	}

	/**
	 * Zero-length records are skipped; null means the enumeration failed partway, and anything
	 * gathered so far is discarded.
	 */
	private Vector readAllRecords()
	{
		Vector vt = new Vector();
		RecordEnumeration ee = null;
		try
		{
			ee = store.enumerateRecords();
			if(ee.numRecords() > 0)
				while(ee.hasNextElement()) 
				{
					byte abRecord[] = ee.nextRecord();
					if(abRecord.length > 0)
					{
						vt.addElement(RecordFormat.getDescription(abRecord));
					}
				}
		}
		catch(Exception re)
		{
			lastError = new StringBuffer("Get record from store exception: ").append(re.toString()).toString();
			return null;
		}
		return vt;
	}

	/**
	 * Returns null on success, otherwise the store's error text or the exception text.
	 */
	public final String openStore(boolean bCreate)
	{
		String sError = null;
		try
		{
			if(!store.open(bCreate))
				sError = store.error;
		}
		catch(Exception e)
		{
			sError = new StringBuffer("Unknown exception: ").append(e.toString()).toString();
		}
		return sError;
	}

	public final String openStore()
	{
		String sError = null;
		if(!store.open(true))
			sError = store.error;
		return sError;
	}

	public final int getRecordCount()
	{
		return store.getRecordCount();
	}

	public final boolean close()
	{
		try
		{
			store.close();
		}
		catch(Exception e) { }
		return false;
	}

	public final boolean closeStore()
	{
		return store.close();
	}

	public final boolean clearAll(String sDocId)
	{
		boolean bOk = false;
		try
		{
			// A null list from readAllRecords makes vt.size() throw, so that case lands in the
			// catch, which also closes the store.
			Vector vt = readAllRecords();
			if(vt.size() > 0)
			{
				for(int nAt = 0; nAt < vt.size(); nAt++)
					deleteRecord(sDocId, (String)vt.elementAt(nAt));

				bOk = true;
			}
			else
			{
				bOk = true;
			}
		}
		catch(Exception re)
		{
			lastError = new StringBuffer("Delete store exception: ").append(re.toString()).toString();
			closeStore();
		}
		return bOk;
	}

}
