/*
 * Keeps one page of text for a numbered slot: header fields (name, date, size) live in a
 * MailMessage, and the body sits either in that message or in the SM_SLOTS record store under the
 * slot number. The S_CACHE setting from the midlet's dataStore picks the mode: "D" writes the body
 * to the record store, "M" keeps it in the message, and in any mode but "M" the message body field
 * holds only the slot number. open() must run before store, saveText, load, writeHeader or the
 * header getters, because each of them uses cacheWriter, which open() creates and close() drops.
 * The pager built here shares the same FontLayout.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Date;

public final class PageStore
{
	public FontLayout settings = null;	
	public int cachedSlot 				= -1;
	public int cacheCount				= 0;
	public boolean cacheEnabled			= false;
	public MailMessage cacheWriter		= null;
	public PortalMessage cacheReader	= null;
	public TextPager pager				= null;
	/**
	 * Key under which saveSlot and loadSlot file the body, written as its decimal string.
	 */
	public int slot						= -1;
	
	public PageStore(int slotID, FontLayout font)
	{
		slot = slotID;
		this.settings = font;
		pager = new TextPager(font);
	}
	
	/**
	 * Rewinds the pager and starts a new header message.
	 */
	public final void open()
	{
		pager.reset();
		cacheWriter = new MailMessage();
	}
	
	public final void layout()
	{
		pager.layout();
	}
	
	public final void close()
	{
		cacheWriter = null;
		cacheReader = null;
	}
	
	/**
	 * The body comes from newBody, but a non-null body overrides it: body is parsed as a message
	 * and its TEXT/BODY/DATA field wins. The header is then cleared and rewritten with title, the
	 * current date and the body length, so pageBody must be non-null by that point.
	 */
	public final void store(String title, String body, String newBody)
	{
		MailMessage cur = new MailMessage();
		cacheWriter.clear();
		String pageBody = null;
		if (newBody != null) pageBody = newBody;
		if (body != null)
		{
			cur.parse(body);
			pageBody = cur.getField("TEXT", "BODY", "DATA");
		}
		String cacheSetting;
		if ((cacheSetting = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "S_CACHE")).toUpperCase().equals("D") && (pageBody != null || pageBody.length() > 0))
		{
			saveSlot(slot, pageBody);
		}
		cacheWriter.setField("TEXT", "HEADER", "NAME", title);
		cacheWriter.setField("TEXT", "HEADER", "DATE", new Date().toString());
		cacheWriter.setField("TEXT", "HEADER", "SIZE", new StringBuffer().append(pageBody.length()).toString());
		if (cacheSetting.toUpperCase().equals("M")) 
		{
			cacheWriter.setField("TEXT", "BODY", "DATA", pageBody);
		}
		else
		{
			// For slot 3 the field holds "3"; in mode D read() fetches the text by that number,
			// while in other non-M modes read() returns the number string itself.
			cacheWriter.setField("TEXT", "BODY", "DATA", new StringBuffer().append(slot).toString());
		}
	}
	
	/**
	 * Same as the end of store, but keeps the existing name and date headers and updates only size
	 * and body.
	 */
	public final void saveText(StringBuffer body)
	{
		String pageBody = body.toString();
		String cacheSetting;
		if ((cacheSetting = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "S_CACHE")).toUpperCase().equals("D") && (pageBody != null || pageBody.length() > 0))
		{
			saveSlot(slot, pageBody);
		}
		cacheWriter.setField("TEXT", "HEADER", "SIZE", new StringBuffer().append(pageBody.length()).toString());
		if (cacheSetting.toUpperCase().equals("M")) 
		{
			cacheWriter.setField("TEXT", "BODY", "DATA", pageBody);
		}
		else
		{
			cacheWriter.setField("TEXT", "BODY", "DATA", new StringBuffer().append(slot).toString());
		}
	}
	
	/**
	 * Copies the payload of pmsg into a new PortalMessage, reads part 0 as text and pulls
	 * BODY/DATA from it; a non-empty body is cached by S_CACHE and returned as a buffer. Gives
	 * null for a null message, a missing or empty body, or any exception raised on the way.
	 */
	public final StringBuffer load(PortalMessage pmsg)
	{

		try
		{
			if (pmsg == null) return null;
			byte[] msg = pmsg.getPayload();
			cacheReader = new PortalMessage();
			cacheReader.setPayload(msg);
		
			String body = null;
			body = new String(cacheReader.getPart(0));
			MessageBuilder store = new MessageBuilder(body);
			if ((body = store.getField("BODY", "DATA")) != null && body.length() > 0)
			{
				
				String cacheSetting;
				if ((cacheSetting = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "S_CACHE")).toUpperCase().equals("D") && (body != null || body.length() > 0))
				{
					saveSlot(slot, body);
				}
				cacheWriter.setField("TEXT", "HEADER", "SIZE", new StringBuffer().append(body.length()).toString());
				if (cacheSetting.toUpperCase().equals("M")) 
				{
					cacheWriter.setField("TEXT", "BODY", "DATA", body);
				}
				else
				{
					cacheWriter.setField("TEXT", "BODY", "DATA", new StringBuffer().append(slot).toString());
				}
				return new StringBuffer(body);
			}
		}
		catch (Exception e)
		{
			
		}
		return null;
	 
	}

	/**
	 * In mode D reads the slot's record; otherwise returns the body field, which is the text in
	 * mode M and the slot number string in other modes.
	 */
	public final String read()
	{
		String page		= null;
		String cacheSetting;
		if ((cacheSetting = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "S_CACHE")).toUpperCase().equals("D"))  
		{
			page = loadSlot(slot);
		}
		else
		{
			page = cacheWriter.getField("TEXT", "BODY", "DATA");
		}
		return page;
	
	}
	
	/**
	 * Clears the header message and stamps it with the name and the current date, before any size
	 * or body is written.
	 */
	public final void writeHeader(String name)
	{
		cacheWriter.clear();
		cacheWriter.setField("TEXT", "HEADER", "NAME", name);
		cacheWriter.setField("TEXT", "HEADER", "DATE", new Date().toString());
	}
	
	public final void setHeader(String header, String value)
	{
		cacheWriter.setField("TEXT", "HEADER", header, value);
	}
	
	public final String getHeader(String header)
	{
		String retValue = null;
		retValue = cacheWriter.getField("TEXT", "HEADER", header);
		
		return retValue;
	}
	
	public final String getName()
	{
		String retValue = null;
		retValue = cacheWriter.getField("TEXT", "HEADER", "NAME");
		
		return retValue;
	}
	/**
	 * Opens the SM_SLOTS store, writes the page under the slot's decimal key and closes it,
	 * returning setValue's result; on an exception it posts the message as a pending action and
	 * returns -1.
	 */
	private static int saveSlot(int slot, String page)
	{
		int retValue = 0;
		NamedStore recordsStore = null;
		try 
		{
			recordsStore = new NamedStore("SM_SLOTS","Scrollmiz Store");
			recordsStore.openStore();
			retValue = recordsStore.setValue("SM_SLOTS", new StringBuffer().append(slot).toString(), page);
			recordsStore.close();
			return retValue;
		}
		catch (Exception ex)
		{
			String t = "SAVE SLOT EXCEPTION: " + ex.toString();
			PlayerCanvas.setPendingAction(t, 0);
			recordsStore.close();
			return -1;
		}
	
	}
	
	/**
	 * Reads the slot's record from the same store; on an exception it posts a pending action and
	 * returns null.
	 */
	private static String loadSlot(int slot)
	{
		String retValue = null;
		NamedStore recordsStore = null;
		try
		{
			recordsStore = new NamedStore("SM_SLOTS","Scrollmiz Store");
			recordsStore.openStore();
			retValue = recordsStore.getValue("SM_SLOTS", new StringBuffer().append(slot).toString());
			recordsStore.close();
		}
		catch (Exception ex)
		{
			String t = "SAVE SLOT EXCEPTION: " + ex.toString();
			PlayerCanvas.setPendingAction(t, 0);
			recordsStore.close();
			return null;
		}
		  
		return retValue;
		
	}
}
