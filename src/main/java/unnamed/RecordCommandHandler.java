package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

/**
 * Runs GET, ADD, SET and DEL commands against a document store.
 */
public final class RecordCommandHandler
	extends BaseScreen
{
	/** The store name. */
	private String storeName;
	
	/** The mail message. */
	public MailMessage request;
	public DocumentStore store = null;
	
	/** The key. */
	public String key = null;
	
	/** The removed flag. */
	private boolean deleted = false;
	
	/** The result of the last add or update. */
	private int resultCode = -1;
	
	/** The value. */
	public String value = null;

	public RecordCommandHandler(ScrollmizPlayerMidlet midlet, String storeName)
	{
		this.storeName = storeName;
		this.store = new DocumentStore(storeName);
	}

    /**
     * Execute.
     * @param param the parameter
     * @return the object
     */
    public final Object execute(Object param)
	{
		try
		{
			String op;
			// A null or non-String param throws, and the exception is returned as an ERROR result.
			if ((op = (String) param).equals("GET"))
			{
				this.value = this.store.readText(this.key);
				if (this.value != null)
				{
					return new StringBuffer("OK");
				}
				return new StringBuffer(new StringBuffer("ERROR: ").append(this.store.error).toString());
			}
			if (op.equals("ADD"))
			{
				this.resultCode = this.store.addDocument(this.request);
				if (this.resultCode > 0)
				{
					return new StringBuffer("OK");
				}
				return new StringBuffer(new StringBuffer("ERROR: ").append(this.store.error).toString());
			}
			if (op.equals("SET"))
			{
				this.resultCode = this.store.updateDocument(this.request);
				if (this.resultCode > 0)
				{
					return new StringBuffer("OK");
				}
				return new StringBuffer(new StringBuffer("ERROR: ").append(this.store.error).toString());
			}
			if (op.equals("DEL"))
			{
				this.deleted = this.store.removeDocument(this.storeName, this.key);
				if (this.deleted)
				{
					return new StringBuffer("OK");
				}
				return new StringBuffer(new StringBuffer("ERROR: ").append(this.store.error).toString());
			}
		} catch (Exception ex) {
			return new StringBuffer(new StringBuffer("ERROR: ").append(ex.toString()).toString());
		}
		return new StringBuffer("ERROR: UNKNOWN");
	}
}
