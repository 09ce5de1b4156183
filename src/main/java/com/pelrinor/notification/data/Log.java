/*
 * Wraps android.util.Log so that each call formats its message with String.format before logging.
 * The debug, info and warn calls are gated by the LEVEL constant, while error calls ignore it. Any
 * exception from formatting or logging is caught and only printed as a stack trace, so a logging
 * call never throws to its caller. For example, d("T", "%d items", 3) logs "3 items", but d("T",
 * "%d", "x") fails the conversion and logs nothing.
 */
package com.pelrinor.notification.data;

/**
 * Main logging class for the application
 */
public class Log {

    /**
     * Compared with the android.util.Log constants VERBOSE 2, DEBUG 3, INFO 4 and WARN 5; at
     * VERBOSE every gated call passes, and raising it to INFO would drop all d calls.
     */
    private static final int LEVEL = android.util.Log.VERBOSE;

    /**
     * The format is always passed through String.format, so a literal percent sign must be written
     * as %%, or the call ends in the catch with no log line.
     */
    public static void d(final String tag, final String format, final Object... args) {
        if (LEVEL <= android.util.Log.DEBUG) {
            try{
                android.util.Log.d(tag, String.format(format, args));
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * The throwable goes to android.util.Log, which appends its stack trace after the formatted
     * message.
     */
    public static void d(final String tag, final Throwable t, final String format, final Object... args) {
        if (LEVEL <= android.util.Log.DEBUG) {
            try{
                android.util.Log.d(tag, String.format(format, args), t);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public static void i(final String tag, final String format, final Object... args) {
        if (LEVEL <= android.util.Log.INFO) {
            try {
                android.util.Log.i(tag, String.format(format, args));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void i(final String tag, final Throwable t, final String format, final Object... args) {
        if (LEVEL <= android.util.Log.INFO) {
            try {
                android.util.Log.i(tag, String.format(format, args), t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Warn has only this form; a warning without a throwable has no overload here.
     */
    public static void w(final String tag, final Throwable t, final String format, final Object... args) {
        if (LEVEL <= android.util.Log.WARN) {
            try {
                android.util.Log.w(tag, String.format(format, args), t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * No LEVEL check, so error messages are logged whatever LEVEL is set to.
     */
    public static void e(final String tag, final String format, final Object... args) {
        try {
            android.util.Log.e(tag, String.format(format, args));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(final String tag, final Throwable t, final String format, final Object... args) {
        try {
            android.util.Log.e(tag, String.format(format, args), t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
