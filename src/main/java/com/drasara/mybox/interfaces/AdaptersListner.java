package com.drasara.mybox.interfaces;

import android.content.Context;

public interface AdaptersListner {
	/**
	 * Called when an item is checked or unchecked, with its position and whether every item is now
	 * checked.
	 */
	public void categoryItemClicked(Context context, int position, boolean selectAll);
}
