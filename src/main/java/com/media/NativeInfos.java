package com.media;

/**
 * Player state shared across the media screens.
 */
public class NativeInfos {

	/** Set by PlayActivity when it plays a URL handed to it (not a stream it picked itself). */
	public static boolean mOffLinePlay = false;
}
