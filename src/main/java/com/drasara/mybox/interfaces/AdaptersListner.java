package com.drasara.mybox.interfaces;

import android.content.Context;

public interface AdaptersListner {
	/**
	 * Called when a category item is clicked, with its key and flag.
	 */
	public void CategoryItemClicked(Context context, int keys, boolean isValue);
}
