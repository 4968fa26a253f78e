package unnamed;

import java.util.Date;

/**
 * Helpers for comparing dates.
 */
public final class DateUtils
{
	/**
	 * @return true if later is at least the given number of days after first
	 */
	public static boolean isAtLeastDaysApart
		(
		 Date first,
		 Date later,
		 int days
		)
	{
		long ft = first.getTime ();

		long lt = later.getTime ();

		// Compared in milliseconds; days is widened to long first so large values do not overflow.
		// For example, 2 days is 172,800,000 ms.
		if (lt - ft < (long) days * 24L * 60L * 60L * 1000L)
		{
			return false;
		}

		return true;
	}
}
