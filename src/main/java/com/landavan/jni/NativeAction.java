/*
 * Loads the native library when the class is first used and exposes static native calls to start
 * sending, stop sending and read the core version.
 */
package com.landavan.jni;

public class NativeAction {
	static{
		System.loadLibrary("landavan_wave");
	}

	public native static int StartMsgSend(String str, int nCount);
	
	public native static int CoreVersion();
	
	public native static int StopSend();
}
