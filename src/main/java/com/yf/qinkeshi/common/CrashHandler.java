/*
 * A single instance is created when the class loads. init records the current default handler and
 * installs this one. On a crash, uncaughtException first writes the report and then passes the
 * same thread and throwable to the earlier handler. Because of that order, the log is written
 * before the process ends. Any failure while writing is only logged, so the hand-off still
 * happens.
 */
package com.yf.qinkeshi.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches exceptions no thread handled: writes a crash log (app version, device, stack trace)
 * to files/crash/crash-&lt;time&gt;.log under the app's storage, then hands the exception on to the
 * handler that was installed before, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context _context;
    private Thread.UncaughtExceptionHandler _defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        _context = context;
        // Without this check, a second init would store this handler as its own predecessor, and
        // passing on a crash would call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            return;
        }
        // This may be null when nothing was installed before. uncaughtException checks for that.
        _defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The catch keeps a failed report from stopping the crash being passed on below.
        try {
            saveCrashInfo(thread, ex);
        } catch (Exception e) {
            Log.e(TAG, "could not write the crash log", e);
        }
        if (_defaultHandler != null) {
            _defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
        // The same time string goes into the report and the file name, which has one-second
        // resolution. Two crashes in the same second write to the same name, and the later one
        // replaces the earlier.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH).format(new Date());
        StringBuilder sb = new StringBuilder();
        sb.append("time=").append(time).append('\n');
        try {
            PackageInfo info = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            sb.append("versionName=").append(info.versionName).append('\n');
            sb.append("versionCode=").append(info.versionCode).append('\n');
        } catch (PackageManager.NameNotFoundException e) {
            sb.append("versionName=unknown\n");
        }
        sb.append("model=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
        sb.append("thread=").append(thread.getName()).append('\n');
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Printing the stack trace into a string includes any "Caused by" chains, the same as in
        // logcat.
        ex.printStackTrace(pw);
        pw.close();
        sb.append(sw.toString());
        Log.e(TAG, sb.toString());

        File dir = new File(_context.getFilesDir(), "crash");
        // When the folder cannot be created, the report exists only in the logcat line written
        // above.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        FileOutputStream out = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
        try {
            // The finally closes the file even if the write fails. That exception then goes up to
            // the catch in uncaughtException.
            out.write(sb.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
