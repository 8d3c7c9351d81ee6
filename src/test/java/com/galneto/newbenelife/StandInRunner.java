package com.galneto.newbenelife;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.galneto.newbenelife.activities.NewMainActivity;
import com.galneto.newbenelife.activities.machine.NewMachineListActivity;
import com.galneto.newbenelife.socket.DomainSocketManager;
import com.galneto.newbenelife.socket.SocketManager;
import com.pelmelio.webInterface.HostSetting;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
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
import standin.LanPurifierStandIn;
import standin.PurifierStandIn;
import standin.RelayStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a test on Robolectric with the stand-in servers of stubs/ up on the host of the
 * benelife.host setting, shared by every test class (their package stays outside the sandbox).
 */
public class StandInRunner extends RobolectricTestRunner {

	public StandInRunner(Class<?> testClass) throws InitializationError, IOException {
		super(testClass);
		String host = HostSetting.host(null);
		ApiStandIn.start(host);
		RelayStandIn.start(host);
		LanPurifierStandIn.start(System.getProperty("benelife.host"));
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("standin").build();
	}

	/** A GET on the API stand-in, e.g. "user/reg.do?u=phone"; its JSON answer. */
	public static JSONObject api(String path) throws Exception {
		try (InputStream in = new URL("http://" + HostSetting.host(null) + ":8080/kqjhq/" + path).openStream()) {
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
	 * Drops the app's relay connections and waits until the app has seen it. The app's sockets
	 * outlive a test: a test that connects them drops them at its end, while the app can still
	 * take what comes, and the next test's screens connect afresh. A connection the app opens
	 * meanwhile is dropped too.
	 */
	public static void dropConnections() throws Exception {
		await(() -> {
			RelayStandIn.dropConnections();
			return !SocketManager.getInstance().isConnected() && !DomainSocketManager.getInstance().isConnected();
		});
	}

	/**
	 * The list showing the purifier, bound to both app ids as the WiFi setup binds it, once the
	 * list has it from the server and the purifier has reported its state to the app; the list.
	 */
	public static NewMachineListActivity listWith(PurifierStandIn purifier) throws Exception {
		MainApplication application = MainApplication.getApplication();
		api("user/addApparatus.do?u=" + application.getAppId() + "&a=" + purifier.id16);
		api("user/addApparatus.do?u=" + application.getAppIdOld() + "&a=" + purifier.id16);
		NewMachineListActivity list = Robolectric.buildActivity(NewMachineListActivity.class).setup().get();
		await(() -> application.getMachines() != null && application.getMachines().size() == 1
				&& purifier.icVer.equals(application.getMachines().get(0).getIcVer())
				&& RelayStandIn.appIds().contains(application.getAppId())
				&& RelayStandIn.appIds().contains(application.getAppIdOld()));
		RelayStandIn.setOnline(purifier.id16, purifier.isOnline());
		String state = purifier.isOnline() ? "111" : "000";
		await(() -> state.equals(application.getMachines().get(0).getMachineState()));
		return list;
	}

	/** Taps the list's first purifier. */
	public static void tapRow(NewMachineListActivity list) {
		ListView rows = list.findViewById(R.id.list_view);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_layout).performClick();
	}

	/** Taps the listed purifier and opens the control screen it starts, showing the first status. */
	public static NewMainActivity controlScreen(NewMachineListActivity list) throws Exception {
		tapRow(list);
		Intent intent = await(() -> shadowOf(list).getNextStartedActivity());
		assertEquals(NewMainActivity.class.getName(), intent.getComponent().getClassName());
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
		await(() -> MainApplication.getApplication().getPreString() != null);
		return main;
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
