package com.quavodor.stubserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The server's log: target/stub-server/server.log. Events (start, OTPs, mails) also go to standard
 * output; request lines go to the file only, so a Maven run stays readable.
 */
final class Log {

    private static PrintWriter file;

    private Log() {
    }

    static synchronized void open(File logFile) throws IOException {
        logFile.getParentFile().mkdirs();
        file = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile, false), StandardCharsets.UTF_8), true);
    }

    /**
     * Written to standard output and to the log file.
     */
    static synchronized void event(String message) {
        String line = stamp() + " " + message;
        System.out.println("[stub-server] " + line);
        if (file != null) {
            file.println(line);
        }
    }

    /**
     * Written to the log file only.
     */
    static synchronized void request(String message) {
        if (file != null) {
            file.println(stamp() + " " + message);
        }
    }

    static synchronized void error(String message, Throwable t) {
        event(message + ": " + t);
        if (file != null) {
            t.printStackTrace(file);
        }
    }

    private static String stamp() {
        return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
    }
}
