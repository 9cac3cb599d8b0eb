package com.zaltetia.android.maps.unit;

import android.content.Context;

/**
 * Holds the context the map code loads its resources through.
 */
public class ResourceLoader {
	private final Context context;

	public ResourceLoader(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
