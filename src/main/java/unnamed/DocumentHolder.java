/*
 * Wraps an HttpConnection and hands out its failureText buffer through getText.
 */
package unnamed;

public final class DocumentHolder
{
	public DocumentHolder(HttpConnection document)
	{
		this.document = document;
	}

	public final StringBuffer getText()
	{
		return document.failureText;
	}

	/**
	 * The contained HttpConnection instance
	 */
	private HttpConnection document;
}
