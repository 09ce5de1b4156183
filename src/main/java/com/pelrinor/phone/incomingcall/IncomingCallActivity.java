package com.pelrinor.phone.incomingcall;

import android.app.Activity;

/**
 * The incoming call's screen, shown over the phone's own while a call rings.
 */
public class IncomingCallActivity extends Activity {
}
