package com.pelvirex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Runs the app in Robolectric against the stand-in server on this machine (hostAddress). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static StandInServer server;

	@BeforeClass
	public static void startServer() {
		if (server == null && !Boolean.getBoolean("useRunningServer")) {
			server = StandInServer.start(8080);
		}
	}

	private static final ProxySelector DIRECT = ProxySelector.getDefault();
	private static String mainThreadRequest;

	/** Android refuses a request made on the main thread (NetworkOnMainThreadException): note any. */
	@Before
	public void watchMainThread() {
		mainThreadRequest = null;
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (mainThreadRequest == null && Looper.getMainLooper().isCurrentThread()) {
					for (StackTraceElement e : new Throwable().getStackTrace()) { // the app's code, not a test's
						if (e.getClassName().matches("com\\.pelvirex\\.\\w+\\.(?!WebUtil).*")) {
							mainThreadRequest = uri + " from " + e;
							break;
						}
					}
				}
				return DIRECT.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				DIRECT.connectFailed(uri, address, e);
			}
		});
	}

	@After
	public void noRequestOnMainThread() {
		if (mainThreadRequest != null) {
			fail("request on the main thread: " + mainThreadRequest);
		}
	}

	/** Lets the main looper run until the app's own threads bring the condition about. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the latest toast reads the text. */
	protected static void toast(String text) {
		waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/** Waits until no thread runs the class's code any more: a worker that never ends holds its screen. */
	protected static void threadsEnd(Class<?> c) {
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(
				s -> Arrays.stream(s).anyMatch(f -> f.getClassName().startsWith(c.getName()))));
	}

	/** The next activity that the given one starts, as the system would hand it on. */
	protected static Intent nextStarted(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Starts the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}
}
