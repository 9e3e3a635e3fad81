package com.quavodor.stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stands in for SMS and e-mail: what would be sent goes to the server's log and to a file a test or
 * a person can read, target/stub-server/otp/&lt;mobile&gt; (the OTP alone) and
 * target/stub-server/mail/&lt;address&gt; (the message). Both folders are emptied at start.
 */
final class Outbox {

    private final File otpDir;
    private final File mailDir;

    Outbox(File stateDir) {
        otpDir = new File(stateDir, "otp");
        mailDir = new File(stateDir, "mail");
        empty(otpDir);
        empty(mailDir);
    }

    void sendOtp(String isd, String mobile, String otp) throws IOException {
        Log.event("OTP for " + isd + " " + mobile + ": " + otp);
        write(new File(otpDir, safeName(mobile)), otp + "\n");
    }

    void sendMail(String address, String subject, String text) throws IOException {
        Log.event("Mail to " + address + ": " + subject + "\n" + text);
        write(new File(mailDir, safeName(address)), "Subject: " + subject + "\n\n" + text + "\n");
    }

    private static void write(File file, String content) throws IOException {
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        Files.write(tmp.toPath(), content.getBytes(StandardCharsets.UTF_8));
        if (!tmp.renameTo(file)) {
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            tmp.delete();
        }
    }

    /**
     * File names come from user input: keep letters, digits, '@', '.', '_', '-' only.
     */
    private static String safeName(String s) {
        String name = s.replaceAll("[^A-Za-z0-9@._-]", "_");
        return name.startsWith(".") ? "_" + name : name;
    }

    private static void empty(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.mkdirs();
    }
}
