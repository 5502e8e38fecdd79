/*
 * Starts the shop server as a separate JVM if nothing holds port 80 yet, then blocks until its
 * version endpoint answers. The process is destroyed when the test JVM shuts down. call issues
 * plain GET requests on localhost, and reset and ship wrap stub-only endpoints.
 */
package com.lz.beauty.compare.shop.support;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

/** Runs the backend stand-in stubs/server/ShopServer.java (ports 80/443) as its own process for the tests. */
public class StubServer {

    public static synchronized void start() throws Exception {
        // Binding port 80 probes whether it is free. An IOException is taken to mean a server is
        // already up, for example from an earlier test class, so no second process starts.
        try (ServerSocket free = new ServerSocket(80)) {
            // Closing the probe frees the port before the child process tries to bind it.
            free.close();
            // This uses the source-file launcher of the running JDK, with Gson on the child's
            // class path.
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8", "-cp", gsonJar(),
                    "stubs/server/ShopServer.java").inheritIO().start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        } catch (IOException busy) {
            // already running
        }
        // Retries every 250 ms and gives up after about 242 attempts, roughly one minute, by
        // rethrowing the last connection error.
        for (int i = 0; ; i++) {
            try {
                call("/merchants/api/front/1.9/version");
                return;
            } catch (IOException e) {
                if (i > 240) throw e;
                Thread.sleep(250);
            }
        }
    }

    private static String gsonJar() {
        // Under Maven surefire the test classes may only be on surefire.test.class.path, so both
        // paths are searched. The first jar whose path contains "gson" wins.
        String cp = System.getProperty("java.class.path") + File.pathSeparator + System.getProperty("surefire.test.class.path", "");
        for (String e : cp.split(File.pathSeparator)) {
            if (e.contains("gson") && e.endsWith(".jar")) return e;
        }
        return System.getProperty("user.home") + "/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar";
    }

    /** Reloads the seed data (stubs/server/data.json). */
    public static void reset() throws Exception {
        start();
        call("/stub/reset");
    }

    /** Back office: the shop ships a submitted takeaway order (it becomes approvable and trackable). */
    public static String ship(String orderId) throws IOException {
        return call("/stub/ship?order_id=" + orderId);
    }

    /** GET on the stand-in, e.g. call("/merchants/api/front/1.9/customers/manual-checkout-orders/create?customer_id=501&amount=120"). */
    public static String call(String pathAndQuery) throws IOException {
        // NO_PROXY keeps system proxy settings from rerouting a localhost request.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + pathAndQuery).openConnection(Proxy.NO_PROXY);
        c.setConnectTimeout(2000);
        c.setReadTimeout(10000);
        // The "\\A" delimiter makes next() return the whole body, and an empty body gives "". An
        // error status makes getInputStream throw IOException.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }
}
