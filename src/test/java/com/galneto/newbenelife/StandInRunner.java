package com.galneto.newbenelife;

import android.os.Looper;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.ApiStandIn;
import standin.RelayStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a test on Robolectric with the stand-in servers of stubs/ up on the host of the
 * benelife.host setting, shared by every test class (their package stays outside the sandbox).
 */
public class StandInRunner extends RobolectricTestRunner {

	public StandInRunner(Class<?> testClass) throws InitializationError, IOException {
		super(testClass);
		String host = System.getProperty("benelife.host").split(":")[0];
		ApiStandIn.start(host);
		RelayStandIn.start(host);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("standin").build();
	}

	/** A GET on the API stand-in, e.g. "user/reg.do?u=phone"; its JSON answer. */
	public static JSONObject api(String path) throws Exception {
		try (InputStream in = new URL("http://" + System.getProperty("benelife.host").split(":")[0] + ":8080/kqjhq/" + path).openStream()) {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	/**
	 * Registers the device on the API stand-in, as LoaderActivity does, and unbinds what an
	 * earlier test bound to it; its app id. Tests keep one app id a device, as the app's sockets
	 * and heartbeats outlive a test.
	 */
	public static String register(String device) throws Exception {
		String appId = api("user/reg.do?u=" + device + "&p=&t=android").getJSONObject("d").getJSONObject("user").getString("uuid");
		for (String id : ApiStandIn.machineIds(appId)) api("user/delApparatus.do?u=" + appId + "&a=" + id);
		return appId;
	}

	/**
	 * Runs the main looper, its clock going with the real one, until the value is there (not null,
	 * not false), for at most 15 s.
	 */
	public static <T> T await(Callable<T> value) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			T result = value.call();
			if (result != null && !Boolean.FALSE.equals(result)) return result;
			Thread.sleep(20);
		}
		fail("timed out");
		return null;
	}
}
