package com.dormetro.reader.network;

/**
 * Receives the parsed response object, or the error with its number and message.
 */
public interface OnRequestListener {
	public void loadDataError(Throwable t,int errorNo,String strMsg);
	public void loadDataSuccess(Object o);
}
