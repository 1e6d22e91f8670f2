package com.drasara.mybox;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app's server stand-in (stubs/server/AppServer.java) as its own process on this
 * machine's port 443, where the test JVM's hosts file sends the app's host names, with a fresh
 * data folder and an empty cloud bucket; it stops with the JVM.
 */
public final class ServerStandIn {
    public static final File DATA = new File("target/server-data");
    private static Process process;

    public static synchronized void start() throws Exception {
        if (process != null && process.isAlive()) {
            return;
        }
        delete(DATA);
        delete(new File(System.getProperty("amazonsync.bucket.dir")));
        File log = new File("target/server.log");
        process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/server/AppServer.java", "443", DATA.getPath(), System.getProperty("amazonsync.bucket.dir"),
                "target/stand-in.jks", "stand-in").redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 300; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception notYet) {
                if (!process.isAlive()) {
                    throw new IllegalStateException("server stand-in stopped: "
                            + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
                }
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("server stand-in did not start");
    }

    public static synchronized void stop() throws Exception {
        if (process != null) {
            process.destroy();
            process.waitFor();
        }
    }

    /** The code or pin in the last SMS the stand-in "sent" to phone. */
    public static String lastSmsNumber(String phone) throws Exception {
        List<String> lines = Files.readAllLines(new File(DATA, "sms.log").toPath());
        String found = null;
        for (String line : lines) {
            Matcher m = Pattern.compile("SMS to " + phone + ": .* (\\S+)$").matcher(line);
            found = m.find() ? m.group(1) : found;
        }
        return found;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
