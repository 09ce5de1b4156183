package cn.smssdk;

/**
 * The SMS SDK's result callback (see SMSSDK).
 */
public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
