package unnamed;

public final class ParseException extends Exception
{
	public Throwable cause;

	/**
	 * Builds the message as "text (position:...) caused by: cause", omitting each part that is
	 * null.
	 */
	public ParseException(String s, org.xmlpull.v1.XmlPullParser r, Throwable throwable)
	{
		super((new StringBuffer(String.valueOf(s != null ? s + " " : ""))).append(r == null ? "" : (new StringBuffer("(position:")).append(r.getPositionDescription()).append(") ").toString()).append(throwable == null ? "" : (new StringBuffer("caused by: ")).append(throwable).toString()).toString());
		cause = throwable;
	}

	/**
	 * When there is a cause, only the cause's trace is printed, and this exception's own trace is
	 * not.
	 */
	public final void printStackTrace()
	{
		if(cause == null)
		{
			super.printStackTrace();
			return;
		}
		synchronized(System.err)
		{
			cause.printStackTrace();
		}
	}
}
