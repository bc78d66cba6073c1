/*
 * Records an uncaught exception as a brace-delimited text record and then passes it on to the
 * handler that was installed before. The class name and message are Base64 encoded, and the stack
 * trace is gzip-compressed before it is encoded. The record also gathers app, SDK, config and
 * clock values from RoMonitor, CoreConfig and StorageInfo, and is stored with
 * RoMonitor.instance.saveMetadata. Any exception thrown while the record is built is swallowed, so
 * the chained handler still runs.
 */
package com.tm.monitoring;

import android.util.Base64;

import app.config.CoreConfig;
import com.tm.util.DataCodec;
import app.time.TimeFormatter;
import netinfo.StorageInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Handler that was active before this one. It may be null, in which case the crash is only
     * recorded.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    CrashHandler(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A null throwable returns at once, and the previous handler is not called for it either.
        if (ex == null) return;

        try {
            String crashClassName = ex.getClass().getName();
            // Base64 with NO_WRAP keeps the value on one line, so it cannot break the
            // brace-delimited record.
            if (crashClassName.length() > 0) crashClassName = Base64.encodeToString(
                                                                                    crashClassName.getBytes(), Base64.NO_WRAP);

            String crashMessage = ex.getMessage();
            // A null or empty message becomes an empty string, which gives "msg{}" in the record.
            if (crashMessage != null && crashMessage.length() > 0)
                crashMessage = Base64.encodeToString(crashMessage.getBytes(), Base64.NO_WRAP);
            else
                crashMessage = "";

            final ByteArrayOutputStream b = new ByteArrayOutputStream();
            // The trace is written into an in-memory buffer. The PrintStream flushes
            // automatically, so b.size() reflects the output on the next line.
            ex.printStackTrace(new PrintStream(b, true));
            byte[] arr = null;
            if (b.size() > 0)
                arr = DataCodec.gzipCompress(b.toByteArray());

            String crashTrace = "";

            // If the buffer was empty, or gzipCompress returned null, the trace field stays empty.
            if (arr != null)
                crashTrace = Base64.encodeToString(arr, Base64.NO_WRAP);

            final StringBuilder builder = new StringBuilder();

            // Every field has the form key{value}. The outer "exuc{" is closed by the final "}" at
            // the end of the chain, and "ver{1}" labels the record layout.
            builder.append("exuc{").append("ver{").append("1").append("}")
                    .append("na").append("{").append(RoMonitor.getAppName()).append("}")
                    .append("np").append("{").append(RoMonitor.getAppPackageName()).append("}")
                    .append("mfv").append("{").append(RoMonitor.getAppVersionName()).append("}")
                    .append("mfvc").append("{").append(RoMonitor.getAppVersionCode()).append("}");

            final CoreConfig coreConfig = RoMonitor.getConfig();
            // The SDK and config fields are written only when a config is present. Without one,
            // the record goes straight from "mfvc" to "dt".
            if (coreConfig != null) {

                builder.append("v").append("{").append(CoreConfig.getVersion()).append("}")
                        .append("vc").append("{").append(RoMonitor.getSdkVersion()).append("}");

                final String appVer = coreConfig.getVersionName();
                if (appVer != null && appVer.length() > 0) {
                    builder.append("vn").append("{").append(appVer).append("}");
                }

                builder.append("libv").append("{").append(CoreConfig.getVersion()).append("}")
                        .append("libvc").append("{").append(coreConfig.getBuildCode()).append("}")
                        .append("cfgid").append("{").append(coreConfig.getId()).append("}");
            }

            // "ut" and "wt" are truncated to whole seconds, so for example 125900 ms is written as
            // 125.
            builder.append("dt").append("{").append(TimeFormatter.format(StorageInfo.getCurrentTimeMillis())).append("}")
                    .append("ut").append("{").append(StorageInfo.getElapsedRealtime() / 1000).append("}")
                    .append("wt").append("{").append(StorageInfo.getUptimeMillis() / 1000).append("}")
                    .append("caut").append("{").append(RoMonitor.getUptimeSeconds()).append("}")
                    .append("name").append("{").append(crashClassName).append("}")
                    .append("msg").append("{").append(crashMessage).append("}")
                    .append("trace").append("{").append(crashTrace).append("}")
                    .append("}");

            // The record is saved under the fixed key "Exception_UC".
            RoMonitor.instance.saveMetadata("Exception_UC", builder.toString());
        } catch (Exception e) {
            // reporting must not keep the previous handler from running
        }

        if (previousHandler != null)
            previousHandler.uncaughtException(thread, ex);
    }
}
