package com.galneto.newbenelife;

import android.os.Looper;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;
import java.util.concurrent.Callable;

import standin.ApiStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a test on Robolectric with the stand-in servers of stubs/ up on the host of the
 * benelife.host setting, shared by every test class (their package stays outside the sandbox).
 */
public class StandInRunner extends RobolectricTestRunner {

	public StandInRunner(Class<?> testClass) throws InitializationError, IOException {
		super(testClass);
		ApiStandIn.start(System.getProperty("benelife.host").split(":")[0]);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("standin").build();
	}

	/** Runs the main looper until the value is there (not null, not false), for at most 15 s. */
	public static <T> T await(Callable<T> value) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.call();
			if (result != null && !Boolean.FALSE.equals(result)) return result;
			Thread.sleep(20);
		}
		fail("timed out");
		return null;
	}
}
