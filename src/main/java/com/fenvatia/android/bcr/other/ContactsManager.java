/*
 * Finds a raw contact id in the system contacts data table by matching a stored id against the
 * DATA15 column.
 */
package com.fenvatia.android.bcr.other;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

public class ContactsManager {
	public static long getContactId(Context context, long sysContactId) {
		long contactId = -1;
		// Ids below 1 skip the query and return -1, the same value a lookup with no matching row
		// gives.
		if (sysContactId < 1) {
			return contactId;
		}
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { ContactsContract.Data.RAW_CONTACT_ID };
		String selection = ContactsContract.Data.DATA15
				+ "=" + sysContactId;
		Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, projection,
				selection, null, null);
		// When several rows share that DATA15 value, only the first one is used.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			contactId = cursor.getInt(0);
		}
		cursor.close();
		return contactId;
	}
}
