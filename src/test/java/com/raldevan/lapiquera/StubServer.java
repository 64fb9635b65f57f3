package com.raldevan.lapiquera;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The tests' side of the stand-in server of stubs/server (the app's web API and Google's directions service; see
 * README). Registered as surefire's JUnit listener, so every test JVM starts the server before its first test
 * unless it already answers, and stops it at exit if it started it. Tests call the static helpers: reset() for a
 * clean state, driver() to move a booking along as the driver's app would, lastOtp()/lastPassword() to read the
 * SMS the server wrote to its log.
 */
public class StubServer extends RunListener {

    /**
     * Read once when the class loads, from the http.proxyPort system property, and 8765 if it is
     * unset.
     */
    public static final int PORT = Integer.getInteger("http.proxyPort", 8765);
    /**
     * Resolved against the JVM's working directory, so the tests must run from the project root
     * for server.py and the log to be found.
     */
    static final File DIR = new File(System.getProperty("user.dir"), "stubs/server");
    static final File LOG = new File(DIR, "run/server.log");

    @Override
    public void testRunStarted(Description description) {
        // Surefire calls this once per run before the first test, so the server is up before any
        // test asks the app to reach it.
        start();
    }

    /**
     * Synchronized so two callers in one JVM can't both find the port silent and each launch a
     * server.
     */
    public static synchronized void start() {
        try {
            String dir = servedFrom();
            if (dir == null) {
                new File(DIR, "run").mkdirs();
                // The server's stdout and stderr go together into run/console.txt, which each
                // launch overwrites.
                Process process = new ProcessBuilder("python3", new File(DIR, "server.py").getPath(), "--port", String.valueOf(PORT))
                        .redirectErrorStream(true).redirectOutput(new File(DIR, "run/console.txt")).start();
                // Only a process launched here gets the shutdown hook, so a server that was
                // already running is left alone at exit.
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                // Polls every 100 ms up to 300 times, about 30 s, until the new server answers the
                // ping.
                for (int i = 0; i < 300 && dir == null; i++) {
                    Thread.sleep(100);
                    dir = servedFrom();
                }
                if (dir == null) {
                    throw new IllegalStateException("stub server did not start: see " + new File(DIR, "run/console.txt"));
                }
            }
            // the JVM trusts only this checkout's certificate (pom.xml), so another checkout's server won't do
            if (!dir.equals(DIR.getCanonicalPath())) {
                throw new IllegalStateException("port " + PORT + " is served by the stub server of " + dir
                        + ": stop it, or run the tests with -Dstub.server.port=<another port>");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and start returns without having confirmed any
            // server.
            Thread.currentThread().interrupt();
        }
    }

    /** Back to the data file's state: no bookings, favourites or new users. */
    public static void reset() {
        // An empty string, not null, so request() still sends a POST with an empty body.
        post("/stub/reset", "");
    }

    /**
     * Acts for the driver on a booking: accept, cant_find_location, arrived, onjob, finish, cancel or reject.
     * Returns the server's JSON answer; throws if the booking's state doesn't allow the action.
     */
    public static String driver(String bookingId, String action) {
        // Both values are URL-encoded into a form body, e.g. booking_id=42&action=arrived.
        return post("/stub/driver", "booking_id=" + encode(bookingId) + "&action=" + encode(action));
    }

    /** The last one-time code the server "sent" to this mobile number, or null. */
    public static String lastOtp(String mobile) {
        return lastSms(mobile, "otp");
    }

    /** The last new password forgot_password "sent" to this mobile number, or null. */
    public static String lastPassword(String mobile) {
        return lastSms(mobile, "password");
    }

    /**
     * Every line of the log is read and the last match wins, e.g. a line ending "SMS
     * mobile=5351234567 otp=4821" gives "4821"; null if no line matches, and an exception if the
     * log doesn't exist yet.
     */
    private static String lastSms(String mobile, String what) {
        String key = "SMS mobile=" + mobile + " " + what + "=";
        String found = null;
        try {
            List<String> lines = Files.readAllLines(LOG.toPath(), StandardCharsets.UTF_8);
            for (String line : lines) {
                int at = line.indexOf(key);
                if (at >= 0) {
                    found = line.substring(at + key.length()).trim();
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    /** The folder of the stub server answering on PORT, or null if none answers. */
    private static String servedFrom() {
        // A 1 s timeout keeps the probe fast when nothing listens, and any IOException or non-200
        // status counts as no server.
        StringBuilder answer = new StringBuilder();
        try {
            if (request("/stub/ping", null, 1000, answer) != 200) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        // The answer is searched as plain text and must contain exactly `"dir": "`; the value runs
        // up to the next double quote.
        String key = "\"dir\": \"";
        int at = answer.indexOf(key);
        return at < 0 ? "" : answer.substring(at + key.length(), answer.indexOf("\"", at + key.length()));
    }

    private static String post(String path, String body) {
        StringBuilder answer = new StringBuilder();
        try {
            // Allows 10 s for connect and for read, longer than the ping, for calls that change
            // server state.
            int code = request(path, body, 10000, answer);
            // Only 200 counts as success; any other status fails with the path, the code and the
            // server's body.
            if (code != 200) {
                throw new IllegalStateException(path + ": " + code + " " + answer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return answer.toString();
    }

    private static int request(String path, String body, int timeout, StringBuilder answer) throws IOException {
        // Proxy.NO_PROXY keeps any proxy settings of the JVM from routing these local calls
        // elsewhere.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection(Proxy.NO_PROXY);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        // A null body sends a GET; any other body, even an empty one, sets doOutput, which makes
        // HttpURLConnection send a POST.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        // Statuses of 400 and above have their body on the error stream, which can be null, hence
        // the check before reading.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (in != null) {
                answer.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        connection.disconnect();
        return code;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
