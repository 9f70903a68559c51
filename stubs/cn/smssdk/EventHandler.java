package cn.smssdk;

/**
 * Stand-in for the SMS verification SDK's event callback: SMSSDK calls afterEvent on its own
 * thread with the event, RESULT_COMPLETE or not, and the data (a Throwable on error).
 */
public abstract class EventHandler {
	public abstract void afterEvent(int event, int result, Object data);
}
