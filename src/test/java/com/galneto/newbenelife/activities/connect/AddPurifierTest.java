/*
 * Walks the purifier-adding screens one activity at a time under Robolectric, then checks what
 * reached LanPurifierStandIn and ApiStandIn. The tests share the `current` controller. start sets
 * it. next waits for the intent that the current screen started, checks its class, stops the old
 * screen and starts the new one. click and text act on whichever screen is current. Timeouts and
 * repeated sends are driven by idling the main looper for simulated seconds. Packets travel over
 * real sockets, so the tests poll with await and sleep briefly before idling.
 */
package com.galneto.newbenelife.activities.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galneto.newbenelife.StartedAppTest;
import com.galneto.newbenelife.R;
import com.galneto.newbenelife.StandInRunner;
import com.galneto.newbenelife.activities.machine.NewMachineListActivity;
import com.galneto.newbenelife.entities.Machine;
import com.pelmelio.tools.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import standin.ApiStandIn;
import standin.LanPurifierStandIn;

import static com.galneto.newbenelife.StandInRunner.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddPurifierTest extends StartedAppTest {

	/** The screen in front. */
	private ActivityController<? extends Activity> current;

	@Before
	public void setUp() throws Exception {
		// Tests add purifiers to LanPurifierStandIn and read back what it received (credentials,
		// taken), so it is reset before each one.
		LanPurifierStandIn.reset();
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs the activity through create, start and resume. Keeping the controller in
		// `current` makes this screen the target of click, text and next.
		current = Robolectric.buildActivity(type, intent).setup();
		return type.cast(current.get());
	}

	/** The screen the one in front starts, in front now; the one before is stopped, as Android does. */
	private <T extends Activity> T next(Class<T> type) throws Exception {
		// getNextStartedActivity removes the intent from the shadow's queue, so each start is seen
		// once. A later call only sees newer starts.
		Intent intent = await(() -> shadowOf(current.get()).getNextStartedActivity());
		// Fails at once if the flow went to another screen than the test expects.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Pausing and stopping the old screen before starting the new one lets its onPause and
		// onStop code run, as on a device.
		current.pause().stop();
		return start(type, intent);
	}

	private void click(int id) {
		current.get().findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) current.get().findViewById(id)).getText().toString();
	}

	private static void idle(int seconds) {
		// idleFor advances the main looper's clock and runs every message due within that time, so
		// delayed handlers fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The phone on the WiFi "Home". */
	private void onWifi() {
		// The SSID and BSSID set here come back in the credentials the purifier receives, as
		// checked in the WiFi setup test.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
		shadowOf((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	/** Step 3 with the credentials, answered yes: the setup starts. */
	private void connect() throws Exception {
		onWifi();
		start(Step_3_Activity.class, new Intent().putExtra("SSID", "Home").putExtra("PASS", "secret"));
		click(R.id.prompt_yes_btn);
		next(SConnectingActivity.class);
	}

	/**
	 * May be null until the application has loaded its machines, hence the null checks in the
	 * awaits.
	 */
	private List<Machine> listed() {
		return application.getMachines();
	}

	@Test
	public void radarListsThePurifiersThatAnswerAndBindsTheTappedOne() throws Exception {
		LanPurifierStandIn.add("LAN0000000011234");
		LanPurifierStandIn.add("LAN0000000025678");
		// the same machine code again: listed once
		LanPurifierStandIn.add("LAN0000000029999");
		start(NewMachineListActivity.class, null);
		ActivityController<? extends Activity> list = current;
		click(R.id.add_button);
		// peek keeps the intent queued for next(). It is held so the radar's result can be
		// delivered to the list later.
		Intent radarIntent = shadowOf(list.get()).peekNextStartedActivity();
		Activity radar = next(SRadarActivity.class);
		ListView rows = radar.findViewById(R.id.list_view);
		// After the two rows appear, the sleep and the idle give a late answer time to arrive. The
		// repeated count then shows the third purifier added no row.
		await(() -> rows.getAdapter().getCount() == 2);
		Thread.sleep(100);
		idle(1);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("局域网内发现2台净化器，点击即可添加", text(R.id.radar_textview3));
		// Position 1 is the second purifier listed.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("N000000002", ((TextView) row.findViewById(R.id.name_text_view)).getText().toString());

		row.findViewById(R.id.item_layout).performClick();
		await(radar::isFinishing);
		// Only the tapped purifier is bound under the app id, and the radar finishes.
		assertEquals(Collections.singletonList("LAN0000000025678"), ApiStandIn.machineIds(application.getAppId()));
		// Robolectric does not route the finished radar's result to the list, so it is handed over
		// by hand before the list restarts and reloads.
		shadowOf(list.get()).receiveResult(radarIntent, shadowOf(radar).getResultCode(), shadowOf(radar).getResultIntent());
		list.restart().resume();
		await(() -> listed() != null && listed().size() == 1 && "LAN0000000025678".equals(listed().get(0).getMachineID16()));
		assertEquals(1, ((ListView) list.get().findViewById(R.id.list_view)).getAdapter().getCount());
	}

	@Test
	public void wifiSetupBindsTheAnnouncedPurifierOnBothServers() throws Exception {
		String id16 = "WIFI00000001" + "1234";
		// The flag is true here and false in the two router-only tests below.
		LanPurifierStandIn.setUp(id16, true);
		onWifi();
		// The saved password is what OnekeyActivity fills in, as the assertion on the password
		// field shows.
		application.getSharedPreferences("wifiSharePre", Context.MODE_PRIVATE).edit().putString("PASS", "secret").commit();
		start(SRadarActivity.class, null);
		click(R.id.radar_add_btn);
		OnekeyActivity onekey = next(OnekeyActivity.class);
		// The SSID appears in the field only after the screen's handler runs, so the test waits
		// for it.
		await(() -> "Home".equals(text(R.id.username_edit_text)));
		assertEquals("secret", text(R.id.password_edit_text));
		click(R.id.yes_btn);
		next(Step_2_Activity.class);
		// the WiFi name is read while the screen shows only
		assertFalse(onekey.handler.hasMessages(OnekeyActivity.UPDATE_WIFI_SSID));
		click(R.id.prompt_next_btn);
		next(Step_3_Activity.class);
		click(R.id.prompt_yes_btn);
		next(SConnectingActivity.class);
		NewMachineListActivity list = next(NewMachineListActivity.class);

		// The BSSID in this string comes from onWifi and the password from the Step 3 extras.
		assertEquals("ssid=Home&bssid=aa:bb:cc:dd:ee:ff&password=secret", LanPurifierStandIn.credentials());
		assertEquals(Collections.singletonList(id16), ApiStandIn.machineIds(application.getAppId()));
		// Binding under the old app id finishes later than under the new one, so only this check
		// waits.
		await(() -> ApiStandIn.machineIds(application.getAppIdOld()).contains(id16));
		// the place the phone found, in the order the control screen reads it
		assertEquals("中国,广东省,深圳,南山区,广东省深圳市南山区科技园,113.95,22.54",
				SharedPreferenceUtil.getInstance(list).getString("WIFI00000001_latlon"));
		// The purifier counts as set up only once the list holds it with state "111".
		await(() -> listed() != null && listed().size() == 1 && "111".equals(listed().get(0).getMachineState()));

		// the app answers the announcement five times, a second apart
		idle(10);
		// After ten idle seconds the test waits for five frames. The sleep then gives a sixth
		// frame time to show, which the final count would catch.
		await(() -> LanPurifierStandIn.taken().size() == 5);
		Thread.sleep(200);
		// The frame is 64 characters: the 16-character header ending in P002, the 16-character id,
		// then 32 zeros.
		assertEquals("$0AM0000T000P002" + id16 + "00000000000000000000000000000000", LanPurifierStandIn.taken().get(4));
		assertEquals(5, LanPurifierStandIn.taken().size());
	}

	@Test
	public void withoutAnAnswerTheSetupIsRetriedAndTheThirdFailureGivesUp() throws Exception {
		connect();
		// Each 61-second idle passes the connecting screen's wait with no answer. The first two
		// timeouts offer a retry that keeps SSID and PASS, and the third opens the fail screen.
		for (int i = 0; i < 2; i++) {
			idle(61);
			next(SConnectRetryActivity.class);
			click(R.id.prompt_yes_btn);
			SConnectingActivity again = next(SConnectingActivity.class);
			assertEquals("Home", again.getIntent().getStringExtra("SSID"));
			assertEquals("secret", again.getIntent().getStringExtra("PASS"));
		}
		idle(61);
		next(SConnectFailActivity.class);
	}

	@Test
	public void aPurifierThatReachesOnlyTheRouterIsBoundAfterTheWait() throws Exception {
		String id16 = "ROUTER0000011234";
		LanPurifierStandIn.setUp(id16, false);
		connect();
		// Waits until the purifier has been sent the WiFi credentials.
		await(() -> LanPurifierStandIn.credentials() != null);
		// its P107 is in: the wait starts again
		Thread.sleep(100);
		// After 59 of the 61 seconds nothing has been started. Two more seconds open the list, so
		// the wait is counted from the P107 and not from the screen's start.
		idle(59);
		assertNull(shadowOf(current.get()).getNextStartedActivity());
		idle(2);
		next(NewMachineListActivity.class);
		assertEquals(Collections.singletonList(id16), ApiStandIn.machineIds(application.getAppId()));
		// No frame was sent to this purifier over the LAN.
		assertTrue(LanPurifierStandIn.taken().isEmpty());
	}

	@Test
	public void anotherPacketAfterTheRoutersAnnouncementKeepsItForTheWait() throws Exception {
		String id16 = "ROUTER0000021234";
		LanPurifierStandIn.setUp(id16, false);
		connect();
		await(() -> LanPurifierStandIn.credentials() != null);
		Thread.sleep(100);
		idle(1);
		// the purifier stops announcing; another purifier's discovery answer comes in
		LanPurifierStandIn.reset();
		// A 64-character P101 frame carrying a different id, sent to the app's port on loopback.
		byte[] other = ("$0MA0000T000P101LAN0000000011234" + "00000000000000000000000000000000").getBytes();
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(other, other.length, InetAddress.getLoopbackAddress(), LanPurifierStandIn.APP_PORT));
		}
		Thread.sleep(100);
		idle(61);
		next(NewMachineListActivity.class);
		// Only the purifier that announced through the router is bound, not the one in the later
		// packet.
		assertEquals(Collections.singletonList(id16), ApiStandIn.machineIds(application.getAppId()));
	}

	@Test
	public void step3NoShowsHowToEnterSetupModeAndComesBack() throws Exception {
		start(Step_3_Activity.class, new Intent().putExtra("SSID", "Home").putExtra("PASS", "secret"));
		click(R.id.prompt_no_btn);
		next(Step_3_1_Activity.class);
		click(R.id.prompt_next_btn);
		next(Step_3_3_Activity.class);
		click(R.id.prompt_finish_btn);
		// Finishing the last help screen goes back to Step 3. CLEAR_TOP brings back the existing
		// Step 3 screen, and the SSID and PASS extras travel with it.
		Intent back = shadowOf(current.get()).getNextStartedActivity();
		assertEquals(Step_3_Activity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("Home", back.getStringExtra("SSID"));
		assertEquals("secret", back.getStringExtra("PASS"));
	}

	@Test
	public void withoutWifiTheAddButtonSaysSo() throws Exception {
		// onWifi is not called in this test.
		start(SRadarActivity.class, null);
		click(R.id.radar_add_btn);
		next(NoNetworkActivity.class);
		assertEquals(application.getString(R.string.network_prompt), text(R.id.textView1));
		assertEquals(application.getString(R.string.no_open_gprs), text(R.id.textView2));
	}
}
