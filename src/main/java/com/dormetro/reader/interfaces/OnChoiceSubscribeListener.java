/*
 * Callbacks from a subscribe-choice dialog: confirming with an author and checked positions,
 * creating a tag through the adapter, or cancelling.
 */
package com.dormetro.reader.interfaces;

import android.util.SparseBooleanArray;
import android.view.View;

import com.dormetro.reader.activity.adapter.TagChoiceAdapter;
import com.dormetro.reader.bean.Author;

public interface OnChoiceSubscribeListener {
	public void OnConfirm(Author author, SparseBooleanArray checkItems,
			View view, boolean checkListItem);

    public void OnCreateTag(TagChoiceAdapter adapter, String tagName);

    void OnCancel();
}
