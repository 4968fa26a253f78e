package unnamed;

public final class DocumentHolder
{

	/**
	 * Text buffer of the held document, returned directly.
	 */
	public final StringBuffer getText()
	{
		return document.failureText;
	}

	/**
	 * The contained HttpConnection instance
	 */
	private HttpConnection document;
}
