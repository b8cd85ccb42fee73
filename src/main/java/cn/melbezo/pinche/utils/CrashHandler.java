/*
 * Installs itself once as the process-wide default uncaught-exception handler and remembers
 * whichever handler was there before. When a thread dies, uncaughtException first writes the stack
 * trace to a timestamped file under the app's files/crash directory. It then passes the same
 * thread and throwable on to that earlier handler. init must run before any crash so that the
 * application context is set.
 */
package cn.melbezo.pinche.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常：把堆栈写入 files/crash 下的文件，再交给系统原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * 为 true 时 BaseActivity 会把默认处理器换回 mDefaultHandler（不再写崩溃日志）
     */
    public static boolean isSaveCrashLog = false;

    /**
     * init 之前系统的默认处理器
     */
    public static Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * Application context kept from init; the context passed in is never held itself.
     */
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second install would store the first CrashHandler in the static mDefaultHandler, and
        // that handler would then keep calling itself on every crash.
        if (current instanceof CrashHandler) {
            return;
        }
        mDefaultHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashLog(ex);
        // Without an earlier handler, the throwable stops here once it has been logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashLog(Throwable ex) {
        PrintWriter writer = null;
        try {
            File dir = new File(sContext.getFilesDir(), "crash");
            dir.mkdirs();
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            writer = new PrintWriter(new FileOutputStream(new File(dir, "crash-" + time + ".log")));
            ex.printStackTrace(writer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
