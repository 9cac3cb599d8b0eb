/*
 * Exposes business-card data to other apps under the scan.bcr authority. onCreate registers
 * bizcard/list as code 1 and bizcard/count as code 2, and query maps those codes to BizcardManager
 * cursors. Insert, update and delete change nothing.
 */
package com.fenvatia.android.bcr.other;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class BizcardProvider extends ContentProvider {
	public static final String AUTHORITIES = "scan.bcr";

	UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	public BizcardProvider() {
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		uriMatcher.addURI(AUTHORITIES, "bizcard/list", 1);
		uriMatcher.addURI(AUTHORITIES, "bizcard/count", 2);
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		// A URI that matches neither registered path falls to the default branch and returns a
		// null cursor. Matching works only after onCreate has added the paths.
		switch (uriMatcher.match(uri)) {
		case 1:
			c = BizcardManager.get(getContext()).getBizcards(4);
			break;
		case 2:
			c = BizcardManager.get(getContext()).getBizcardsCount();
			break;

		default:
			break;
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
