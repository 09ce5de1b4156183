/*
 * Forwards posted notifications to a connected bracelet. onAccessibilityEvent accepts
 * notification-state events, stores the event and its Notification in fields and, when both
 * preference switches are on, calls sendNotifiMessage, which builds a header and a body. Building
 * the body resolves the app name, reads title and content by reflection from the notification's
 * RemoteViews, shortens the ticker text and, for three app groups whose switches in the
 * "settingNotice" preferences are on, sends the GB2312 bytes through BluetoothUartService.instance
 * with command byte 18, 19 or 17. The helpers read the stored fields rather than parameters, so
 * they rely on onAccessibilityEvent having set them for the current event. onServiceConnected
 * registers the instance with MainService and onUnbind clears it.
 */
package com.pelrinor.notification.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RemoteViews;

import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.notification.data.BlockList;
import com.pelrinor.notification.data.IgnoreList;
import com.pelrinor.notification.data.Log;
import com.pelrinor.notification.data.MessageHeader;
import com.pelrinor.notification.data.MessageObj;
import com.pelrinor.notification.data.NotificationMessageBody;
import com.pelrinor.notification.data.PreferenceData;
import com.pelrinor.notification.data.Util;
import com.pelrinor.utils.FullMutualToHalf;
import com.pelrinor.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * mAccessibilityEvent and mNotification are replaced on every accepted event, and
 * createNotificationBody and getNotificationText read them, so those helpers are only meaningful
 * while an event is being handled.
 */
public class NotificationService extends AccessibilityService {
	private static final String LOG_TAG     = "NotificationService";
	/**
	 * Passed as notificationTimeout, so events of the subscribed type are delivered with no
	 * batching delay.
	 */
	private static final long   EVENT_NOTIFICATION_TIMEOUT_MILLIS = 0L;
	public  static final String ACTION_NOTIFICATION_DISTINGUISH    = "com.kct.notification.message";

	 /**
	  * Compared with the reflected "type" field of each RemoteViews action; only actions carrying
	  * one of these two values contribute text.
	  */
	 private static final int NOTIFICATION_TITLE_TYPE = 9;

	    private static final int NOTIFICATION_CONTENT_TYPE = 10;

	/**
	 * Overwritten with the resolved app display name each time a body is built.
	 */
	private  String app_distinguish = null;
	
	private AccessibilityEvent mAccessibilityEvent;
	private Notification       mNotification;
	private SharedPreferences noticeSP;
	/**
	 * Time in ms of the last send for the text-message group; it starts at 0, so the first such
	 * event always passes the 500 ms check.
	 */
	private long lasttime_mms_huawei;
	private SharedPreferences ble_data_SP;
	/**
	 * Set to the runtime class of the last inspected contentView in getNotificationText.
	 */
	Class<? extends RemoteViews> remoteViewsClass;
	

	
	public NotificationService() {
		super();
	
		mAccessibilityEvent = null;
		mNotification       = null;
		
		Log.i(LOG_TAG, "NotifiService(), NotifiService created!");
	}
	
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		Log.i(LOG_TAG, "onAccessibilityEvent(), eventType=" + event.getEventType());
		
		// Other event types carry no Notification parcel, so they are dropped before any field is
		// touched.
		if(event.getEventType() != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
			return;
		}
		
		// Kept in fields because the body and text helpers read them instead of taking arguments.
		mAccessibilityEvent = event;
		mNotification       = (Notification) mAccessibilityEvent.getParcelableData();
		if(mNotification == null) {
			return;
		}
		
		//是否启用通知服务
		boolean notification_enable = PreferenceData.isNotificationServiceEnable();
		//是否推送通知消息
		boolean need_push           = PreferenceData.isNeedPush();
		// Both the service switch and the push switch must be on before the block and ignore lists
		// are loaded and the notification is forwarded.
		if(notification_enable && need_push) {
			BlockList.getInstance().getBlockList();
			IgnoreList.getInstance().getIgnoreList();
			IgnoreList.getInstance().getExclusionList();
			sendNotifiMessage();
		}
	}
	
	/**
	 * The Bluetooth send happens inside createNotificationBody, so it has already run before the
	 * empty-text check below.
	 */
	private void sendNotifiMessage() {
		Log.i(LOG_TAG, "sendNotifiMessage()");

		MessageObj mMessageObj = new MessageObj();
		mMessageObj.setDataHeader(createNotificationHeader());
		mMessageObj.setDataBody(createNotificationBody());
	Log.e("NotificationService","notificationMessage："+mMessageObj.getDataBody().getContent());
		String notidication_content = mMessageObj.getDataBody().getContent();
		String title = mMessageObj.getDataBody().getTitle();
		String tickerText = mMessageObj.getDataBody().getTickerText();
		if(notidication_content.length() == 0 && title.length() == 0 && tickerText.length() == 0) {
			return;
		}	
	}
	
	/**
	 * Fixed metadata, with a fresh id per call from Util.genMessageId.
	 */
	private MessageHeader createNotificationHeader() {
		MessageHeader mMessageHeader = new MessageHeader();
		mMessageHeader.setCategory("notification");
		mMessageHeader.setSubType("text");
		mMessageHeader.setMsgId(Util.genMessageId());
		mMessageHeader.setAction("add");
		Log.i(LOG_TAG, "createNotificationHeader(), header=" + mMessageHeader);
		return mMessageHeader;
	}
	
	/**
	 * Returns the body whether or not anything was sent; the send is chosen by matching the
	 * display name from Util.getAppName, not the package name, against string resources and fixed
	 * labels.
	 */
	private NotificationMessageBody createNotificationBody() {
		//先判断是哪个APP的推送消息

		ApplicationInfo info = Util.getAppInfo(getBaseContext(), mAccessibilityEvent.getPackageName());
		String appName = Util.getAppName(getBaseContext(), info);
		app_distinguish = appName;
		Bitmap sendIcon = Util.getMessageIcon(getBaseContext(), info);
		//获取推送APP名称和内容
	
		ble_data_SP = getSharedPreferences("connDevice", MODE_PRIVATE);
		// Defaults to 0 when unset, which leads into the with-payload branches below.
		int bracelet_name = ble_data_SP.getInt("BRACELET_TYPE", 0);
		
		// A "when" more than one hour (3,600,000 ms) old is replaced by the current time: posted 2
		// hours ago gives now, posted 10 minutes ago keeps "when". A future "when" makes temp
		// negative and is kept.
		long temp = System.currentTimeMillis() - mNotification.when;
		int timestamp;
		if (temp > 1000 * 60 * 60)//大于1小时，以系统时间为准
		{
			timestamp = Util.getUtcTime(System.currentTimeMillis());
		} else {
			timestamp = Util.getUtcTime(mNotification.when);
		}

		String title = "";
		String content = "";
		// Entries come back in view order; index 0 is taken as title, index 1 as content, and any
		// further entries are ignored.
		String[] notification_text = getNotificationText();
		if (notification_text != null) {
			if (notification_text.length > 0 && notification_text[0] != null) {
				title = notification_text[0];
			}
			if (notification_text.length > 1 && notification_text[1] != null) {
				content = notification_text[1];
			}
			// Caps give at most 131 characters for the title and 259 for the content, counting the
			// added "...".
			if (title.length() > 128) {
				title = title.substring(0, 128) + "...";
			}
			if (content.length() > 256) {
				content = content.substring(0, 256) + "...";
			}
		}

		//获取内容
		String tickerText = "";
		if (mNotification.tickerText != null) {
			tickerText = mNotification.tickerText.toString();
		}
		// This cap (at most 131 characters) comes before the colon-based shortening below, which
		// shortens the text again.
		if (tickerText.length() > 128) {
			tickerText = tickerText.substring(0, 128) + "...";
		}

		String appID = Utils.getKeyFromValue(mAccessibilityEvent.getPackageName());
		NotificationMessageBody mBody = new NotificationMessageBody();
		mBody.setSender(appName);
		mBody.setAppID(appID);
		mBody.setTitle(title);
		mBody.setContent(content);
		mBody.setTickerText(tickerText);
		mBody.setTimestamp(timestamp);
		mBody.setIcon(sendIcon);


		Log.e(LOG_TAG,"appName："+appName);
		Log.e(LOG_TAG,"appID："+appID);
		Log.e(LOG_TAG,"content："+content);
		Log.e(LOG_TAG,"tickerText："+tickerText);
		Log.e(LOG_TAG,"timestamp："+timestamp);
		Log.e(LOG_TAG,"sendIcon："+sendIcon.getByteCount());
		Log.e(LOG_TAG, "createNotificationBody(), body=" + mBody.toString().substring(0, 20));



		// If the processed ticker is empty, byte_name stays empty and the length stays 0, so any
		// send carries no payload.
		String finalString = "";
		byte[] byte_name = new byte[0];
		int byte_body_lenth = 0;

		Log.e(LOG_TAG,"处理前的tickerText ="+tickerText);
		// Text before the first colon is trimmed and cut to 20 characters. Everything after the
		// first colon, further colons included, is taken by substring rather than from the split
		// parts and cut to 80 characters plus "...". Example: " Bob : hi there" becomes "Bob: hi
		// there".
		if(tickerText.indexOf(":") != -1){

			// limit -1 keeps the empty part after a trailing colon
			String[] str = tickerText.split("\\:", -1);

			str[0] = str[0].trim();
			if(tickerText.length()>(tickerText.indexOf(":")+1)){
				str[1] = tickerText.substring(tickerText.indexOf(":")+1,tickerText.length());
			}else{
				str[1] = "";
			}


			if(str[0].length() > 20){
				str[0] = str[0].substring(0,20);
			}
			if(str[1].length() > 80){
				str[1] = str[1].substring(0,80)+"...";
			}
			tickerText = str[0]+":"+str[1];

		}else{
			// Without a colon, text over 100 characters becomes its first 97 plus "...", exactly
			// 100.
			if(tickerText.length()>100){
				tickerText = tickerText.substring(0,97)+"...";
			}

		}

		finalString = FullMutualToHalf.fullToHalf(tickerText);
		Log.e(LOG_TAG,"处理后的tickerText ="+finalString);

		if(!finalString.equals("")){
			try {
				// The length sent is the byte count, not the character count; in GB2312 each
				// Chinese character takes two bytes, so 10 such characters give 20 bytes.
				byte_name = finalString.getBytes("gb2312");//处理内容
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// If the charset lookup threw, byte_name is still the empty array and this is 0.
			byte_body_lenth = byte_name.length;
		}

		noticeSP = getApplicationContext().getSharedPreferences("settingNotice", MODE_PRIVATE);

		if (getString(R.string.message_push_qq).equals(appName)) {

			// A missing key counts as off.
			if (noticeSP.getBoolean("qq_notice", false)) {

				/*******************************QQ已开启消息提醒*******************************/

				// bracelet types 4, 5 and 6 get the command without payload
				if(bracelet_name==4 || bracelet_name==5  || bracelet_name==6){

					boolean status = false;

					// The static instance may be null; nothing is sent then, and the logged status
					// stays false.
					BluetoothUartService uartService = BluetoothUartService.instance;
					if(uartService != null){
						status = uartService.uart_data_send((byte)18,new byte[0],0);
					}
					Log.e(LOG_TAG,"______________你有QQ消息，也开启QQ消息提醒@@@@@@@@@"+status);

				}else{
					boolean status = false;

					BluetoothUartService uartService = BluetoothUartService.instance;
					if(uartService != null){
						status = uartService.uart_data_send((byte)18, byte_name,byte_body_lenth);
					}
					Log.e(LOG_TAG,"______________你有QQ消息，也开启QQ消息提醒@@@@@@@@@"+status);
				}

			}else{
				Log.e(LOG_TAG,"______________你有QQ消息，并没有开启QQ消息提醒！！！");
			}

		}else if(getString(R.string.message_push_wechat).equals(appName)){

			// Same structure as the branch above, using the "wechat_notice" switch and command
			// byte 19.
			if(noticeSP.getBoolean("wechat_notice", false)){

				/*******************************微信已开启消息提醒*******************************/


				// bracelet types 4, 5 and 6 get the command without payload
				if(bracelet_name==4 ||bracelet_name==5  || bracelet_name==6){

					boolean status = false;
					BluetoothUartService uartService = BluetoothUartService.instance;
					if(uartService != null){

						status = uartService.uart_data_send((byte)19,new byte[0],0);
					}
					android.util.Log.e("微信提醒数据发送","__________status = "+ status);

				}else{

					boolean status = false;

					BluetoothUartService uartService = BluetoothUartService.instance;
					if(uartService != null){

						status = uartService.uart_data_send((byte)19,byte_name,byte_body_lenth);
					}

					android.util.Log.e("微信提醒数据发送","__________status = "+ status);
				}

			}else{

				Log.e(LOG_TAG,"______________你有wechat消息，并没有开启wechat消息提醒！！！");
			}

		}else if(getString(R.string.message_push_shortmessage).equals(appName)
				 || getString(R.string.message_push_contacts).equals(appName) || getString(R.string.message).equals(appName)
				|| "信息".equals(appName) || "Messaging".equals(appName) || "华为通讯录".equals(appName)){

			// Several resource names and fixed labels share this "sms_notice" switch and command
			// byte 17.
			if(noticeSP.getBoolean("sms_notice", false)){

				/*******************************短信已开启消息提醒*******************************/
				if(System.currentTimeMillis()-lasttime_mms_huawei>500){
					// Events within 500 ms of the last accepted one are ignored. With events at
					// 1000, 1300 and 1600 ms, the second is dropped and the third sends (600 >
					// 500). The stamp updates even when no service instance exists.
					lasttime_mms_huawei = System.currentTimeMillis();
					// bracelet types 4, 5 and 6 additionally get the command without payload
					if(bracelet_name==4  || bracelet_name==5  || bracelet_name==6){

						Log.e(LOG_TAG,"______________你有短信消息，也开启短信提醒@@@@@@@@@");
						BluetoothUartService uartService = BluetoothUartService.instance;
						if(uartService != null){
							uartService.uart_data_send((byte)17,new byte[0],0);
						}

					}
					Log.e(LOG_TAG,"______________你有短信消息，也开启短信提醒@@@@@@@@@");

					// Unlike the other two groups, this send runs for every bracelet type, so
					// types 4 to 6 receive the empty command first and then the one with text.
					BluetoothUartService uartService = BluetoothUartService.instance;
					if(uartService != null){
						uartService.uart_data_send((byte)17, byte_name,byte_body_lenth);
					}

				}

			}else{

				Log.e(LOG_TAG,"______________你有短信消息，并没有开启短信提醒！！！");
			}

		}



		return mBody;
	}
	
	@Override
	public void onServiceConnected() {
		Log.i(LOG_TAG, "onServiceConnected()");
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setAccessibilityServiceInfo();
		}
		
		// MainService holds this instance from here until onUnbind clears it.
		MainService.setNotificationService(this);
	}
	
	/**
	 * Subscribes only to notification-state events, with generic feedback and the zero timeout.
	 */
	private void setAccessibilityServiceInfo() {
		Log.i(LOG_TAG, "setAccessibilityServiceInfo()");
		
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		info.notificationTimeout = EVENT_NOTIFICATION_TIMEOUT_MILLIS;
		
		setServiceInfo(info);
	}
	
	@Override
	public void onInterrupt() {
		Log.i(LOG_TAG, "onInterrupt()");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(LOG_TAG, "onUnbind()");
		// Returning false means onRebind is not called if the system binds again.
		MainService.clearNotificationService();
		Log.e(NotificationService.class.getSimpleName(), "_______________________清除辅助功能监听服务！！！！！");
		return false;
	}
	
	//get the text content of notification
	@SuppressLint("UseSparseArrays")
	private String[] getNotificationText() {
		//取得Notification中包含的RemoteViews view对象
		RemoteViews views = mNotification.contentView;

		// Text is read by reflection over the private "mActions" list of the contentView: each
		// action's "value", "type" and "viewId" fields are read by name.
		Field field          = null;
		// Keyed by view id, so several actions on one view give a single entry that holds the last
		// value.
		HashMap<Integer, String> content_list = new LinkedHashMap<Integer, String>();
		// With a null contentView nothing is scanned and an empty array is returned.
		if(views != null) {

			// Use reflection to examine the mActions member of
			// the given RemoteViews object.
			//取得view的实际Class
			remoteViewsClass = views.getClass();
			try {
				// getDeclaredFields covers only the runtime class itself, so "mActions" is found
				// only if it is declared there, not in a superclass.
				Field[] fields = remoteViewsClass.getDeclaredFields();
				for(Field f : fields) {
					if (f.getName().equals("mActions")) {
						field = f;
						field.setAccessible(true);
						ArrayList<Object> actions = (ArrayList<Object>) field.get(views);
						if(actions == null) {
							// No actions, therefore no text
							Log.e(LOG_TAG, "_______________ actions == null");
						} else {//处理各action
							for (Object action : actions) {
								Field[] action_fields = action.getClass().getDeclaredFields();
								Object value = null;
								Integer type_tag = null;
								Integer view_tag = null;
								for (Field af : action_fields) {
									af.setAccessible(true);
									if(af.getName().equals("value")) {
										value = af.get(action);
									} else if (af.getName().equals("type")) {
										type_tag = af.getInt(action);
									} else if (af.getName().equals("viewId")) {
										view_tag = af.getInt(action);
									}
								}
								// An action missing any of the three fields, or whose type is
								// neither constant, is skipped.
								if (type_tag == null ||
										(type_tag != NOTIFICATION_CONTENT_TYPE && type_tag != NOTIFICATION_TITLE_TYPE)
										|| view_tag == null || value == null) {
									continue;
								}
								content_list.put(view_tag, value.toString());
							}
						}
					}
				}
			} catch(IllegalArgumentException e) {
				e.printStackTrace();
			} catch(IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		// Values keep the order in which the actions first set each view (the template sets the
		// title before the text). The caller takes [0] as title and [1] as content. With no
		// matching actions this is an empty array, never null.
		String[] notification_text = content_list.values().toArray(new String[0]);
		try {
			Log.i(LOG_TAG, "getNotificationText(), text list = " + Arrays.toString(notification_text));
		} catch (Exception e) {
			Log.i(LOG_TAG, "getNotificationText Exception");
		}
		return notification_text;
	}
}
