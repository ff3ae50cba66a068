/*
 * Callback pair for loading data locally and receiving the loaded object.
 */
package com.dormetro.reader.network;

public interface OnGetLocalDataListener {
	public Object onGetLocalData();
	public void OnGetDataSuccess(Object obj);
}
