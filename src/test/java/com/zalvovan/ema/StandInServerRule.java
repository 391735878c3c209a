package com.zalvovan.ema;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvovan.ema.core.NotificationCenter;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import standin.server.StandInServer;

/**
 * Runs the stand-in server (fresh seed data) on a free port of 127.0.0.1 for one test and points the SDK stand-in's
 * URLs at it (settings standin.port and standin.wsPort).
 */
public class StandInServerRule extends ExternalResource {
    private static final long TIMEOUT_MS = 15000;

    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("standin.wsPort", String.valueOf(free.getLocalPort()));  // the chat socket's
        }
        server = new StandInServer();
        server.start(0);
        System.setProperty("standin.port", String.valueOf(server.getPort()));
    }

    /**
     * Also drops the observers that the test's screens registered, as Launcher's new process does: none of them hears
     * the next test. The account a test signed in as goes back to the settings' one.
     */
    @Override
    protected void after() {
        server.stop();
        System.clearProperty("standin.port");
        System.clearProperty("standin.wsPort");
        System.clearProperty("standin.account");
        NotificationCenter.getInstance().removeAllObserver();
    }

    /**
     * Waits until the condition holds, running what background work posted to the (paused) main looper meanwhile.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
