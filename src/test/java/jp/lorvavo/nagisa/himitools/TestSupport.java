/*
 * Collects helpers shared across tests: resetting process singletons by reflection, serving fixed
 * JSON from a local HTTP server, and idling the main looper until a condition holds. Tests call
 * resetProcessState before and after each run so that no database or count carries over. The
 * caller must stop the server that serve returns.
 */
package jp.lorvavo.nagisa.himitools;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.BindException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jp.lorvavo.nagisa.himitools.util.LockManager;
import jp.lorvavo.nagisa.himitools.util.database.DatabaseManager;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helpers: a JSON server on the port the app's settings name, a bounded main-looper
 * wait, and the reset of process-wide singletons that Robolectric keeps from one test to the next.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Forgets the singletons a new process would not have (a database of the last test's files, a started-activity count). */
    public static void resetProcessState() throws Exception {
	// Clears the static instance field so no later test reuses this database.
	setStatic(DatabaseManager.class, "instance", null);
	Field count = LockManager.class.getDeclaredField("startedCount");
	count.setAccessible(true);
	// startedCount is zeroed on the single LockManager instance, which itself is kept.
	count.setInt(LockManager.getInstance(), 0);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
	Field field = type.getDeclaredField(name);
	field.setAccessible(true);
	field.set(null, value);
    }

    /**
     * Serves each path's JSON on the host and port of the app's nagisa_header_ad setting, waiting
     * while another test run on this machine holds the port.
     */
    public static HttpServer serve(Map<String, String> jsonByPath) throws Exception {
	// Only the port of the setting's URL is used; the server binds localhost whatever host the URL
	// names.
	URI uri = URI.create(RuntimeEnvironment.getApplication().getString(R.string.nagisa_header_ad));
	HttpServer server = null;
	// A busy port is retried every 100 ms. After the 300th retry, about 30 s, the bind error is
	// rethrown.
	for (int i = 0; server == null; i++) {
	    try {
		server = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
	    } catch (BindException busy) {
		if (i == 300) {
		    throw busy;
		}
		Thread.sleep(100);
	    }
	}
	for (Map.Entry<String, String> entry : jsonByPath.entrySet()) {
	    // The body is encoded once, and its byte length, not its character count, is sent as the
	    // length. Each context answers every request with 200 and that same body.
	    byte[] body = entry.getValue().getBytes(StandardCharsets.UTF_8);
	    server.createContext(entry.getKey(), exchange -> {
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
		    out.write(body);
		}
	    });
	}
	server.start();
	return server;
    }

    /** Runs the main looper until the condition holds, for at most about five seconds. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
	// Runs up to 250 rounds of idling plus a 20 ms sleep, about five seconds of sleep in all, and
	// returns false if the condition never holds.
	for (int i = 0; i < 250; i++) {
	    shadowOf(Looper.getMainLooper()).idle();
	    if (condition.getAsBoolean()) {
		return true;
	    }
	    Thread.sleep(20);
	}
	return false;
    }
}
