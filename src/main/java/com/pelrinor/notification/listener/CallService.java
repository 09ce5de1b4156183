/*
 * Forwards phone call events to the bracelet through BluetoothUartService.instance. The
 * constructor registers a phone-state broadcast receiver, and the receiver reads the current call
 * state and passes it with the number to onCallStateChanged. That method checks the stored
 * connection flag and then sends either the raw state byte or the caller's name and number as
 * encoded text. Both messages use command byte 16 and are suppressed when the settingNotice
 * preference tel_notice is false. Helpers to open the incoming call screen, reject a call and mute
 * the ringer are also kept here.
 */
package com.pelrinor.notification.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.phone.incomingcall.IncomingCallActivity;
import com.pelrinor.phone.incomingcall.IncomingPresenter;
import com.pelrinor.utils.ThreadBraceletFunctionSync;
import com.pelrinor.utils.ToastManage;

import java.io.UnsupportedEncodingException;

public class CallService extends PhoneStateListener {

    private static final String LOG_TAG = "CallService";

    private Context mContext = null;
    private int mLastState = TelephonyManager.CALL_STATE_IDLE;//默认状态

    private SharedPreferences ble_data_SP,noticeSP;
    /**
     * Static, so the volume saved before muting is shared by all instances and kept until the next
     * mute overwrites it.
     */
    private static int beforeModify;
    public static boolean isSilence = false;

    public CallService(Context context) {
        Log.e(LOG_TAG, "CallService(), CallService created!");
        this.mContext = context;
        // Call states arrive through this broadcast, which calls onCallStateChanged 200 ms later.
        context.registerReceiver(mBroadcastReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @Override
    public void onCallStateChanged(int state, String number) {
        super.onCallStateChanged(state, number);

        Log.e(LOG_TAG, "获取到的电话：onCallStateChanged(), state:" + state+"+incomingNumber:"+number);

        // Reread on each event, so a change to the stored connected flag applies to the next call
        // event.
        ble_data_SP = mContext.getSharedPreferences("connDevice", Context.MODE_PRIVATE);
        // The sending branch runs when no service instance exists or the connDevice preferences
        // hold connected as true; otherwise the event is only logged.
        if(BluetoothUartService.instance==null||ble_data_SP.getBoolean("connected", false)) {

            // With TEL_STATE set, every state change is sent as a byte; otherwise only a ringing
            // call with a non-empty number is sent, as text, and idle or off-hook events send
            // nothing.
            if (ThreadBraceletFunctionSync.TEL_STATE)
            {
                sendPhoneNoMsg(state);
            } else

            if (number != null && !number.equals("") && state == TelephonyManager.CALL_STATE_RINGING) {
                sendPhone(number);//通知手环
            }
        }else{
            Log.e(LOG_TAG,"____________________________来电监听到了：蓝牙没有连接");
        }
    }

    /**
     * Blocks the calling thread for 300 ms, opens IncomingCallActivity, then calls simulateReject
     * 5000 ms later; new Handler() binds to the calling thread's Looper, so that thread must have
     * one.
     */
    private void startIncoming() {
        try {
            Thread.sleep(300);//延迟300ms启动
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Intent i = new Intent(mContext, IncomingCallActivity.class);
        // Android requires NEW_TASK when starting an activity from a non-Activity context, which
        // mContext may be.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);

        //模拟手机来电之后的{{自动挂断}}功能
        final int delta = 5000;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                simulateReject();
            }
        }, delta);
    }

    private void simulateReject() {
        Log.e("CallService", "模拟挂断电话");
        IncomingPresenter presenter = new IncomingPresenter();
        presenter.rejectCall();
    }

    //设置铃声静音模式
    private void toggleRingerMute(Context context, boolean mute) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Muting happens only when both isSilence and mute are true: the ring volume is saved in
        // beforeModify, then the set call repeats until the ring stream reads 0. With mute false,
        // beforeModify is restored whatever isSilence is.
        if (isSilence && mute) {
            beforeModify = am.getStreamVolume(AudioManager.STREAM_RING);
            Log.e("toggleRingerMute------>", "来电前音量:"+beforeModify);
            while (am.getStreamVolume(AudioManager.STREAM_RING) > 0) {
                am.setStreamVolume(AudioManager.STREAM_RING,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }
        if (!mute) {
            am.setStreamVolume(AudioManager.STREAM_RING, beforeModify, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            Log.e("toggleRingerMute------>", "恢复来电音量:"+beforeModify);
        }

    }

    /**
     * Sends the TelephonyManager state as a one-byte payload: 0 idle, 1 ringing, 2 off-hook.
     */
    public void sendPhoneNoMsg(int status) {

        noticeSP = mContext.getSharedPreferences("settingNotice", Context.MODE_PRIVATE);

        // Defaults to true, so an unset preference still forwards calls.
        boolean tel_notice = noticeSP.getBoolean("tel_notice", true);


        if (!tel_notice) {
            Log.e(LOG_TAG, "_________来电了，没有开启来带电提醒");
            return;
        } else {
            Log.e(LOG_TAG, "_________来电了，开启来带电提醒");
        }

        if (BluetoothUartService.instance != null) {
            BluetoothUartService.instance.uart_data_send((byte) 16, new byte[]{(byte) status}, 1);
        }
    }

    /**
     * Builds "name number" from the phone book, or the unknown label, a space and the number when
     * the lookup returns an empty string, then encodes the text and sends it with its byte length.
     */
    public void sendPhone(String phone) {

    // Stored before the tel_notice check, so the number is saved even when call forwarding is off.
    SharedPreferences preferences = mContext.getSharedPreferences("notification", Context.MODE_PRIVATE);
    SharedPreferences.Editor telEditor = preferences.edit();
    telEditor.putString("incomingNumber", phone);
    telEditor.commit();

        String incomNumber;

        String name = getContactNameFromPhoneBook(this.mContext, phone);

        if (name != null && !name.equals(""))
        {
            incomNumber = name;
        }else
        {
            incomNumber =
                    mContext.getString(R.string.notice_tel_unknown);//没存储的姓名为：未知
        }

        incomNumber = incomNumber + " " + phone;

        Log.e(LOG_TAG, "要发送的电话信息:" + incomNumber);
        boolean status = false;
        byte[] incomNumberSend = null;
        try
        {
            String encode="gb2312";
            // gb2312 is the default and Unicode is used for multi-language support; Java's Unicode
            // is UTF-16 big-endian with a byte-order mark, so "A" becomes FE FF 00 41 instead of
            // the single gb2312 byte 41.
            if(ThreadBraceletFunctionSync.SUPPORT_MULTI)
            {
                encode="Unicode";
            }

            // Checked last, so on Android 8.1 and newer, UTF-16 little-endian without a byte-order
            // mark replaces both earlier choices; "A" becomes 41 00.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O_MR1){encode="UnicodeLittleUnmarked";}

            incomNumberSend = incomNumber.getBytes(encode);
        } catch (UnsupportedEncodingException e)

        {
            e.printStackTrace();
        }

        Log.e(LOG_TAG, "已发送:" + incomNumber);

        noticeSP = mContext.getSharedPreferences("settingNotice", Context.MODE_PRIVATE);

        // Checked after encoding, so a disabled reminder still costs the contact lookup and
        // encoding but sends nothing.
        boolean tel_notice = noticeSP.getBoolean("tel_notice", true);


        if (!tel_notice) {
            Log.e(LOG_TAG, "_________来电了，没有开启来带电提醒！！！");
            return;
        }

        if (BluetoothUartService.instance != null) {
            // The returned status is only logged; nothing is retried when the send reports false.
            status =
                    BluetoothUartService.instance.uart_data_send((byte) 16, incomNumberSend, incomNumberSend.length);
        }
        Log.e(LOG_TAG, "_________来电了，开启来带电提醒@@@@@@@@@ status = " + status);


    }

    //通过来电显示号码，获取手机内联系人名字
    public String getContactNameFromPhoneBook(Context context, String phone) {
        // Returns the display name of the first contact whose number matches, or an empty string
        // when there is no match, no cursor, or no contacts permission.
        String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER};
        String contactName = "";
        try {
            // Uri.encode escapes characters such as + and # so the number stays one path segment
            // of the lookup URI.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SecurityException e) {
            // A SecurityException here means contacts access is denied; the user is told and the
            // empty name is returned.
            ToastManage.showToast(context, context.getString(R.string.no_permissions), Toast.LENGTH_LONG);
        }
        return contactName;
    }

    /**
     * Turns each phone-state broadcast into an onCallStateChanged call after a 200 ms delay.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager telephony =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // May be null; onCallStateChanged then sends no caller text for a ringing call.
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            int state = TelephonyManager.CALL_STATE_IDLE;
            // The state comes from TelephonyManager's current call state, not from the intent; any
            // value outside the three cases is treated as idle.
            switch (telephony.getCallState()) {
                //空闲
                case TelephonyManager.CALL_STATE_IDLE:
                    state = TelephonyManager.CALL_STATE_IDLE;
                    break;
                //通话中
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    state = TelephonyManager.CALL_STATE_OFFHOOK;
                    break;
                //电话进来
                case TelephonyManager.CALL_STATE_RINGING:
                    state = TelephonyManager.CALL_STATE_RINGING;
                    break;
                default:
                    break;
            }
            final int finalState = state;
            // The Handler binds to the receiving thread's Looper, and the state and number are
            // captured for the delayed call.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onCallStateChanged(finalState, number);
                }
            }, 200);
        }
    };
}
