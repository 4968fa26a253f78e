/*
 * Maintenance MIDlet that wipes the application's stored data on launch and then exits at once.
 * startApp calls clearStores, which first loads the saved configuration to set the user id used by
 * the SME_ stores. It then clears the config store, deletes the log store and clears each named
 * document store in turn. An exception escaping one of these steps skips the steps after it and is
 * printed.
 */
package com.tormevan.scrollmiz.ui;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ConfigScreen;
import unnamed.ConfigStore;
import unnamed.DocumentStore;
import unnamed.LogStore;

public class ScrollmizCleanMidlet extends MIDlet 
{
	public void startApp() throws MIDletStateChangeException 
	{
		clearStores();
		// destroyApp is empty here, so notifyDestroyed alone ends the MIDlet.
		destroyApp(true);	
		notifyDestroyed();
	}

	public void pauseApp() 
	{
	}

	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException 
	{
	}
	
	/**
	 * Order matters: the user id must be read before clearConfig wipes the configuration it comes
	 * from.
	 */
	public final void clearStores()
	{
		try
		{
			// The account's SME_ stores carry its uid as prefix (DocumentStore).
			ConfigScreen.initConfig();
			if (new ConfigScreen(null, null).loadConfig())
				ScrollmizPlayerMidlet.e_userId = ConfigScreen.getConfig("USER", "MAIN", "EMAIL_UID");
			clearConfig();
			clearLog();
			clearStore("SM_SLOTS");
			clearStore("SME_IN_MSG");
			clearStore("SME_ATTC");
			clearStore("SME_IMG");
			clearStore("SME_DRAFT_MSG");
			clearStore("SME_SENT_MSG");
			clearStore("SM_RSS");
			clearStore("SM_ART");
			clearStore("SM_RSS");
			clearStore("SM_TXT");
		}
		catch(Exception e)
		{
			System.out.println(e.toString());		    
		}
	}
	
	public static void clearConfig()
	{
		try
		{
			ConfigStore configStore = new ConfigStore("SM_CFG");
			// The store is cleared only when openStore returns null, which this code treats as
			// success.
			String errorMsg = configStore.openStore(false);
			if(errorMsg == null)
			{
				configStore.clearAll("SM_CFG");
			}
		}
		catch(Exception e)
		{
			System.out.println(e.toString());		    
		}	
	}
	
	private static void clearStore(String dataStoreName)
	{
		DocumentStore documentStore = new DocumentStore(dataStoreName);
		// A store is cleared only when openStore returns a positive value; otherwise it is left as
		// is.
		if(documentStore.openStore() > 0)
		{
			documentStore.clearStore();
		}
		documentStore.isOpen();		
	}
	
	private static void clearLog()
	{
		// The log store is opened and then deleted, not cleared record by record.
		LogStore logStore = new LogStore("SM_LOG", "Scrollmiz Store");
		logStore.open();
		logStore.deleteStore();
	}		
}//end class
