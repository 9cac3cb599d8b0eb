/*
 * Decides whether the current moment falls inside a license's issue and expiry dates, both given
 * as yyyy-MM-dd strings.
 */
package com.zaltetia.srvlic.android.licensevalidate.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import proguard.annotation.Keep;
import proguard.annotation.KeepName;

@Keep
@KeepName
public final class DateComparer {
	public boolean isLegalDate(String strIssueDate, String strExpiredDate) {
		boolean legal = true;
		try {
			Calendar issueCalendar = toCalendar(strIssueDate);
			Calendar expiredCalendar = toCalendar(strExpiredDate);
			// The parsed expiry is midnight at the start of that day, so moving it to the next
			// midnight lets every moment of the expiry day itself pass.
			expiredCalendar.add(Calendar.DATE, 1);
			Calendar currentCalendar = Calendar.getInstance();
			if (!issueCalendar.before(currentCalendar)
					|| !currentCalendar.before(expiredCalendar))
				return false;
		} catch (ParseException e) {
			// An unparseable date string makes the license invalid instead of throwing.
			return false;
		}
		return legal;
	}

	private Calendar toCalendar(String date) throws ParseException {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(fmt.parse(date));
		return c;
	}
}
