/*
 * Shared names that tie MyApp's broadcasts to the code receiving them, and the message codes that
 * ForgetFragment passes from SMS callbacks to its handler.
 */
package io.xlink.wifi.ui;

public class Constant {
	// MyApp 发出的广播
	public static final String BROADCAST_ON_LOGIN = "io.xlink.airpurifier.BROADCAST_ON_LOGIN";
	public static final String BROADCAST_RECVPIPE = "io.xlink.airpurifier.BROADCAST_RECVPIPE";
	public static final String BROADCAST_DEVICE_CHANGED = "io.xlink.airpurifier.BROADCAST_DEVICE_CHANGED";
	public static final String BROADCAST_DEVICE_SYNC = "io.xlink.airpurifier.BROADCAST_DEVICE_SYNC";
	public static final String BROADCAST_EXIT = "io.xlink.airpurifier.BROADCAST_EXIT";

	// 短信验证回调结果, 以ordinal()作为Message.what
	public enum handler_message_result {
		/**
		 * Order matters: ForgetFragment maps Message.what back through values(), so reordering the
		 * constants changes what each message means.
		 */
		RESULT_SUBMIT_CODE, RESULT_GET_CODE, RESULT_SERVER_BACK, RESULT_LOCAL_BACK
	}
}
