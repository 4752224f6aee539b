/*
 * Appends timestamped text lines to a log file in external storage through java.util.logging. The
 * constructor attaches a file handler to the logger named "PanoLib". writeLog sends each message
 * at WARNING, so it passes that handler's INFO threshold, and close shuts the logger's first
 * handler.
 */
package com.camera.panorama;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class FileLogger {
    private static final String LOG_FILE_DIR = Environment
            .getExternalStorageDirectory().getPath();
    private Logger gLogger = null;

    class LineFormatter extends Formatter {

        @Override
        public String format(LogRecord record) {
            // The prefix is the wall-clock time in milliseconds at the moment the line is
            // formatted, not the record's own time.
            return System.currentTimeMillis() + ":" + record.getMessage() + "\n";
        }

    }

    protected FileLogger() {
        gLogger = Logger.getLogger("PanoLib");
        try {
            String logPath = LOG_FILE_DIR + "/" + "PanoLib" + "-"
                    + formatTime("yyyyMMdd-HHmmss") + ".log";
            FileHandler fileHandler = new FileHandler(logPath);
            fileHandler.setLevel(Level.INFO);
            fileHandler.setFormatter(new LineFormatter());
            gLogger.addHandler(fileHandler);
        } catch (Exception e) {
            // If the file cannot be opened, the logger is kept without this handler, and writeLog
            // still passes messages to it.
            e.printStackTrace();
        }
    }

    public void writeLog(String message) {
        if (gLogger != null) {
            gLogger.log(Level.WARNING, message);
        }
    }

    public void close() {
        if (gLogger.getHandlers().length > 0) {
            gLogger.getHandlers()[0].close();
        }
    }

    private String formatTime(String pattern) {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(date);
    }
}
