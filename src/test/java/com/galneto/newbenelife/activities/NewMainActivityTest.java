/*
 * Tests the machine list and the control screen against purifiers served by RelayStandIn. Each
 * test binds a new purifier through bindAndList and opens it through controlScreen. The tests
 * check opening only when the purifier is online, the status shown, and commands reaching the
 * purifier. They also cover old firmware going through the old socket with the old app id, outdoor
 * air with uploads that carry the location, and reconnection. Several checks count live threads to
 * show that reconnects and services keep exactly one heartbeat or timer thread.
 */
package com.galneto.newbenelife.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galneto.newbenelife.StartedAppTest;
import com.galneto.newbenelife.R;
import com.galneto.newbenelife.StandInRunner;
import com.galneto.newbenelife.TimerService;
import com.galneto.newbenelife.activities.machine.NewMachineListActivity;
import com.galneto.newbenelife.socket.HeatSocket;
import com.galneto.newbenelife.socket.SocketManager;
import com.pelmelio.tools.SharedPreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Set;

import standin.ApiStandIn;
import standin.PurifierStandIn;
import standin.RelayStandIn;

import static com.galneto.newbenelife.StandInRunner.await;
import static com.galneto.newbenelife.StandInRunner.controlScreen;
import static com.galneto.newbenelife.StandInRunner.listWith;
import static com.galneto.newbenelife.StandInRunner.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewMainActivityTest extends StartedAppTest {

	/**
	 * Set by bindAndList, and read by open, which taps its first row.
	 */
	private NewMachineListActivity list;
	/**
	 * Static so ids stay unique across the per-test instances while the relay's purifiers persist.
	 */
	private static int count;

	/** A new purifier and the list showing it. */
	private PurifierStandIn bindAndList(String prefix, String icVer, boolean online) throws Exception {
		// The count is padded to fill 12 characters after the prefix, then "1234" follows. For
		// example, "OFF0" (4 characters) with count 1 gives "OFF0" + "00000001" + "1234". "W6157"
		// gets %07d instead.
		PurifierStandIn purifier = RelayStandIn.addPurifier(String.format("%s%0" + (12 - prefix.length()) + "d1234", prefix, ++count), icVer, online);
		list = listWith(purifier);
		return purifier;
	}

	private NewMainActivity open() throws Exception {
		return controlScreen(list);
	}

	private static void click(NewMainActivity main, int id) {
		main.findViewById(id).performClick();
	}

	@Test
	public void listShowsOnlineAndOfflineAndOnlyOnlineOpens() throws Exception {
		bindAndList("OFF0", "1.1", false);
		tapRow(list);
		// Gives the tap 300 ms of looper time to start anything. No activity may start, and the
		// offline toast must show instead.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals("净化器处于离线状态，请稍后再试!", ShadowToast.getTextOfLatestToast());

		// Once the relay reports the purifier online, the state turns "111" and the same list row
		// opens.
		RelayStandIn.setOnline(application.getMachines().get(0).getMachineID16(), true);
		await(() -> "111".equals(application.getMachines().get(0).getMachineState()));
		open();
	}

	@Test
	public void controlScreenShowsThePurifiersStatus() throws Exception {
		PurifierStandIn purifier = bindAndList("STA0", "1.1", true);
		// These readings must show as air_rank_4. The filters 50, 30 and 8 leave 8 as the lowest.
		purifier.setReadings(120, 40, 22);
		purifier.setFilters(50, 30, 8);
		NewMainActivity main = open();
		// a purifier starts switched off
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_close_view).getVisibility());
		assertEquals(main.getString(R.string.air_rank_4), ((TextView) main.findViewById(R.id.main_indoor_air_value)).getText().toString());
		assertFalse(main.findViewById(R.id.main_smart_btn).isSelected());
		assertFalse(main.findViewById(R.id.main_lock_btn).isSelected());
		assertFalse(main.findViewById(R.id.main_timer_btn).isSelected());
		// the worst filter (8) is in its warning range
		assertEquals(R.drawable.main_btn_filter_2_selector, shadowOf(main.findViewById(R.id.main_filter_btn).getBackground()).getCreatedFromResId());
	}

	@Test
	public void controlsChangeThePurifierAndShowItsState() throws Exception {
		PurifierStandIn purifier = bindAndList("CTL0", "1.1", true);
		NewMainActivity main = open();
		click(main, R.id.main_power_btn);
		await(() -> purifier.isPower() && main.findViewById(R.id.main_close_view).getVisibility() == View.GONE);
		// the tap shows the power at once, before the purifier's status comes
		click(main, R.id.main_power_btn);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_close_view).getVisibility());
		// The purifier still receives the power off that was already shown.
		await(() -> !purifier.isPower());
		click(main, R.id.main_power_btn);
		await(() -> purifier.isPower() && main.findViewById(R.id.main_close_view).getVisibility() == View.GONE);
		int fan = purifier.getFan();
		click(main, R.id.main_wind_speed_btn);
		// Each tap moves the fan one step through 1 to 5 and wraps around: 2 becomes 3, and 5
		// becomes 5 % 5 + 1 = 1.
		await(() -> purifier.getFan() == fan % 5 + 1);
		click(main, R.id.main_smart_btn);
		await(() -> purifier.getMode() == PurifierStandIn.SMART && main.findViewById(R.id.main_smart_btn).isSelected());
		click(main, R.id.main_sleep_btn);
		await(() -> purifier.getMode() == PurifierStandIn.SLEEP && main.findViewById(R.id.main_sleep_btn).isSelected());
		click(main, R.id.main_lock_btn);
		await(() -> purifier.isLock() && main.findViewById(R.id.main_lock_btn).isSelected());
		click(main, R.id.main_close_screen_btn);
		await(() -> purifier.isScreenOff() && main.findViewById(R.id.main_close_screen_btn).isSelected());

		click(main, R.id.main_power_btn);
		await(() -> !purifier.isPower() && main.findViewById(R.id.main_close_view).getVisibility() == View.VISIBLE);
		// with power off the controls that need it don't send
		int fanOff = purifier.getFan();
		click(main, R.id.main_lock_btn);
		click(main, R.id.main_wind_speed_btn);
		// A real 300 ms sleep plus 300 ms of looper time lets any command that was sent arrive.
		// Lock stays on and the fan keeps fanOff.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		assertTrue(purifier.isLock());
		assertEquals(fanOff, purifier.getFan());
	}

	@Test
	public void firmwareBelow11GoesThroughTheOldSocketWithTheOldAppId() throws Exception {
		// old firmware is controlled only for these ids (isOldVersion)
		PurifierStandIn purifier = bindAndList("W6157", "1.0", true);
		NewMainActivity main = open();
		// Opening old firmware connects SocketManager, and the relay sees the old app id.
		assertTrue(SocketManager.getInstance().isConnected());
		assertTrue(RelayStandIn.appIds().contains(application.getAppIdOld()));
		click(main, R.id.main_power_btn);
		await(() -> purifier.isPower() && main.findViewById(R.id.main_close_view).getVisibility() == View.GONE);
	}

	@Test
	public void outdoorAirShowsAndReadingsAreUploadedWithTheLocation() throws Exception {
		PurifierStandIn purifier = bindAndList("LOC0", "1.1", true);
		String id12 = application.getMachines().get(0).getMachineID12();
		// Stores a saved location for this purifier under its getMachineID12 value plus "_latlon".
		// The upload below must carry its city and latitude.
		SharedPreferenceUtil.getInstance(application).save(id12 + "_latlon", "中国,广东省,深圳,南山区,科技园,113.95,22.54");
		// Counting the uploads first means only one made by this test satisfies the wait.
		int uploads = ApiStandIn.uploads().size();
		NewMainActivity main = open();
		// the city comes from the location stand-in (深圳市), its AQI from the API stand-in
		TextView outdoor = main.findViewById(R.id.main_outdoor_air_value);
		await(() -> outdoor.getText().toString().equals(main.getString(R.string.air_rank_1)));
		assertEquals("深圳市", ((TextView) main.findViewById(R.id.main_outdoor_city)).getText().toString());
		assertEquals(View.VISIBLE, outdoor.getVisibility());

		// the upload goes with the first status that comes after the token: the purifier reports now and then
		int[] tick = {0};
		await(() -> {
			// The first poll pushes at once, then every 25th poll. Each poll sleeps at least 20 ms
			// of real time, so pushes come at most about every 500 ms.
			if (tick[0]++ % 25 == 0) RelayStandIn.pushStatus(purifier.id16);
			return ApiStandIn.uploads().size() > uploads;
		});
		// The newest upload is the one this test caused.
		JSONObject upload = new JSONObject(ApiStandIn.uploads().get(ApiStandIn.uploads().size() - 1));
		assertEquals("深圳", upload.getString("city"));
		assertEquals("22.54", upload.getString("latitude"));
	}

	@Test
	public void offlineGoesBackToTheListAndADroppedRelayIsReconnected() throws Exception {
		PurifierStandIn purifier = bindAndList("DRP0", "1.1", true);
		NewMainActivity main = open();
		// After the drop the app must reconnect with its app id before the power tap can reach the
		// purifier.
		RelayStandIn.dropConnections();
		await(() -> RelayStandIn.appIds().contains(application.getAppId()));
		click(main, R.id.main_power_btn);
		await(purifier::isPower);

		// Going offline while on the control screen sends the app back to the list and finishes
		// the control screen.
		RelayStandIn.setOnline(purifier.id16, false);
		Intent back = await(() -> shadowOf(main).getNextStartedActivity());
		assertEquals(NewMachineListActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void aRelayDroppedAgainAndAgainKeepsOneHeartbeatASocket() throws Exception {
		bindAndList("HBT0", "1.1", true);
		// Two drops in a row, each waited out until both app ids are back on the relay. Exactly
		// two HeatSocket loops may remain, one per socket.
		for (int i = 0; i < 2; i++) {
			StandInRunner.dropConnections();
			await(() -> RelayStandIn.appIds().contains(application.getAppId()) && RelayStandIn.appIds().contains(application.getAppIdOld()));
		}
		await(() -> heartbeats(HeatSocket.class) == 2);
	}

	@Test
	public void theOlderCopysSocketKeepsOneHeartbeatToo() throws Exception {
		// The SocketManager of the com.galneto.benelife package, a separate class from the one
		// used above, is reconnected three times and then connected once more. It must end with a
		// single heartbeat loop.
		com.galneto.benelife.socket.SocketManager old = com.galneto.benelife.socket.SocketManager.getInstance(application);
		old.setCanSocketConnect(true);
		for (int i = 0; i < 3; i++) {
			old.connectSocket();
			await(old::isConnected);
			// Drops repeat until the manager reports the disconnect, since a reconnect may happen
			// between polls.
			await(() -> {
				RelayStandIn.dropConnections();
				return !old.isConnected();
			});
		}
		old.connectSocket();
		await(() -> old.isConnected() && heartbeats(com.galneto.benelife.socket.HeatSocket.class) == 1);
	}

	/** The heartbeat loops of the class that are running. */
	private static long heartbeats(Class<?> heatSocket) {
		// Counts the threads with a frame of that class on their stack at the moment of sampling,
		// which gives one per running loop.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().equals(heatSocket.getName()))).count();
	}

	@Test
	public void theTimerThatReconnectsEndsWithItsService() throws Exception {
		// Snapshot of the threads that already exist, so the thread the service creates can be
		// told apart.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ServiceController<TimerService> service = Robolectric.buildService(TimerService.class).create();
		Thread timer = Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> !before.contains(thread) && thread.getName().startsWith("Timer-")).findFirst().get();
		service.destroy();
		// Destroying the service must end that thread within await's 15 s.
		await(() -> !timer.isAlive());
	}
}
