/*
 * Callback for confirming a favorite choice, passing the feed, checked positions, a view and a
 * flag.
 */
package com.dormetro.reader.interfaces;

import android.util.SparseBooleanArray;
import android.view.View;

import com.dormetro.reader.bean.Feed;

public interface OnChoiceFavoriteListener {
	public void OnConfirm(Feed feed, SparseBooleanArray checkItems,
			View view, boolean checkListItem);
}
