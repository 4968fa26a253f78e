/*
 * Holds the settings for a push-mail sync and manages one PushMailSyncer, kept in a static field
 * shared by all instances. init stores the settings and builds a syncer, start replaces it with a
 * fresh one and starts it, and stop halts it and hands it to a termination thread. start and stop
 * return false on an exception instead of throwing.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

public final class UpdateManager
{
	private static PushMailSyncer updater = null;

	private ScrollmizPlayerMidlet midlet = null;
	private ConfigScreen context = null;
	private EmailListCanvas callback = null;
	private String userName = null;
	private String password = null;
	private String serverUrl = null;

	public final void init
		(
		 ScrollmizPlayerMidlet midlet, 
		 ConfigScreen context, 
		 EmailListCanvas callback, 
		 String userName, 
		 String password, 
		 String serverUrl
		)
	{
			this.midlet = midlet;
			this.context = context;
			this.callback = callback;
			this.userName = userName;
			this.password = password;
			this.serverUrl = serverUrl;

			updater = new PushMailSyncer (midlet, context, callback, userName, password, serverUrl);
	}

	/**
	 * Create a new syncer and start it
	 */
	public final boolean start ()
	{
		try
		{
			// A new syncer is built on each start, using the settings from the last init call.
			updater = new PushMailSyncer (midlet, context, callback, userName, password, serverUrl);
			
			updater.startSync ();

			return true;
		}
		catch (Exception e)
		{
		}

		return false;
	}

	public final boolean stop ()
	{
		try
		{
			if (updater != null)
			{
				updater.stopSync ();

				startTermination ();
			}

			return true;
		}
		catch (Exception e)
		{
		}

		return false;
	}

	private void startTermination ()
	{
		try
		{
			PushTerminationThread ptt =
				new PushTerminationThread
						(
						  midlet,
						  context,
						  userName,
						  password,
						  serverUrl,
						  updater
						);
	
			ptt.begin ();
		}
		catch (Exception e)
		{
			midlet.showError (e.toString ());
		}
	}

	public static void setUpdaterCallback (EmailListCanvas callback)
	{
		// Needs a syncer from init or start first; with none, updater is null and this line throws
		// NullPointerException.
		updater.notifier = callback;
	}
}
