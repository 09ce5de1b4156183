/*
 * Keeps at most one progress dialog in a static field and also shows a notice dialog with one
 * button. Every showProgress call cancels the current dialog before it shows its own. The
 * resource-id overload also starts a timer thread that closes its dialog later.
 */
package com.pelrinor.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.pelrinor.fundobracelet.R;

public class DialogUtils {

    /**
     * The dialog shown last, or null once cancel has run; cancel can close only this one.
     */
    public static CustomProgressDialog progressDialog;

    /**
     * Only this overload closes itself. After 10 seconds the timer closes the dialog that it
     * showed, on the main thread, unless another one has replaced it.
     */
    public static void showProgress(Context context, int resId, boolean isCancel) {
        String text = context.getString(resId);
        showProgress(context, text, isCancel);
        new Thread(new MyRunnable(progressDialog)).start();
    }

    public static void showProgress(Context context, String text, boolean isCancel) {
        // Closing the current dialog first keeps a replaced dialog from staying on screen with no
        // reference left to close it.
        cancel();
        progressDialog = new CustomProgressDialog(context, text, isCancel);
        progressDialog.show();
    }

    static class MyRunnable implements Runnable {
        private final CustomProgressDialog dialog;

        MyRunnable(CustomProgressDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            try {
                // The wait runs on this worker thread, while the check and close are posted to the
                // main looper. An interrupt skips the close.
                Thread.sleep(10 * 1000);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (progressDialog == dialog) {
                            cancel();
                        }
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void cancel() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
    public static void notNewVersionUpdate(Context contextu,String title,String Message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(contextu)
                .setTitle(title).setMessage(Message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The OK button only dismisses the dialog and has no other effect.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
