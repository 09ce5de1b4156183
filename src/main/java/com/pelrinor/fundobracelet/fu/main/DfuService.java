/*
 * Firmware update service from the Nordic DFU library; tapping its notification opens
 * NotificationActivity.
 */
package com.pelrinor.fundobracelet.fu.main;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }
}
