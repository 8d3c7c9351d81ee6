/*
 * Drives the screens reached from the control screen against a purifier that ApiStandIn and
 * RelayStandIn serve. The control helper binds a new purifier, opens it from the list and switches
 * it on. The start helper then follows each screen to the next one it launches. The timer tests
 * check the minutes the purifier receives and the 1 to 12 hour limit. The filter test checks the
 * percentages and prompts as pushed statuses change. The menu test checks which rows each screen
 * offers. Other tests cover firmware upgrade success and failure, the app update dialog and the
 * two privacy texts.
 */
package com.galneto.newbenelife.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galneto.newbenelife.StartedAppTest;
import com.galneto.newbenelife.R;
import com.galneto.newbenelife.StandInRunner;
import com.galneto.newbenelife.activities.connect.SRadarActivity;
import com.galneto.newbenelife.activities.machine.NewMachineListActivity;
import com.galneto.newbenelife.entities.Machine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiStandIn;
import standin.PurifierStandIn;
import standin.RelayStandIn;

import static com.galneto.newbenelife.StandInRunner.await;
import static com.galneto.newbenelife.StandInRunner.controlScreen;
import static com.galneto.newbenelife.StandInRunner.listWith;
import static com.galneto.newbenelife.StandInRunner.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens around the control screen: timer, filters, the menu, app update, firmware upgrade, privacy texts. */
public class MenuActivityTest extends StartedAppTest {

	/**
	 * The list of the current test. It is set by control and appUpdateDialog, and the menu and
	 * firmware flows use it as a starting or return screen.
	 */
	private NewMachineListActivity list;
	private PurifierStandIn purifier;
	/**
	 * Static so that purifier ids stay unique across tests: JUnit makes a new instance for each
	 * test, but the relay and the app's machine data outlive it.
	 */
	private static int count;

	/**
	 * A new purifier (firmware 1.1, the last one lastIcVer, its upgrade command by upType) bound to
	 * both app ids as the WiFi setup binds it, opened from the list and switched on; the control screen.
	 */
	private NewMainActivity control(String lastIcVer, int upType) throws Exception {
		// The id is "MNU", the count padded to nine digits, then "1234". For example, count 1
		// gives "MNU" + "000000001" + "1234" = "MNU0000000011234", 16 characters.
		purifier = RelayStandIn.addPurifier(String.format("MNU%09d1234", ++count), "1.1", true);
		purifier.lastIcVer = lastIcVer;
		purifier.upType = upType;
		list = listWith(purifier);
		NewMainActivity main = controlScreen(list);
		// The firmware menu reads the machine version, so the helper waits until the app has it.
		await(() -> application.getMachineVersion() != null);
		main.findViewById(R.id.main_power_btn).performClick();
		// The power tap counts as done only when the purifier reports power on and the closed
		// overlay is gone.
		await(() -> purifier.isPower() && main.findViewById(R.id.main_close_view).getVisibility() == View.GONE);
		return main;
	}

	/** The activity that `from` started next, checked to be of the class, and set up. */
	private static <T extends Activity> T start(Class<T> type, Activity from) throws Exception {
		// The next activity may be started only after a background answer arrives, so this polls
		// rather than reading it once.
		Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void timerStartsTheCountdownAndCancelStopsIt() throws Exception {
		NewMainActivity main = control("1.1", 1);
		main.findViewById(R.id.main_timer_btn).performClick();
		TimerActivity timer = start(TimerActivity.class, main);
		((EditText) timer.findViewById(R.id.timer_set_hour_edittext)).setText("12");
		timer.findViewById(R.id.timer_start_btn).performClick();
		// 12 hours reaches the purifier as 12 × 60 = 720 minutes. The screen then switches to the
		// running layout, and the main screen's timer button turns selected.
		await(() -> purifier.getTimerMinutes() == 720 && shown(timer, R.id.timer_editview_layout)
				&& main.findViewById(R.id.main_timer_btn).isSelected());
		assertEquals("12", text(timer, R.id.timer_hour_edittext));
		assertTrue(shown(timer, R.id.timer_close_btn));

		timer.findViewById(R.id.timer_close_btn).performClick();
		// Cancelling sends 0 minutes. The screen returns to the hour entry, and the main timer
		// button is no longer selected.
		await(() -> purifier.getTimerMinutes() == 0 && shown(timer, R.id.timer_set_hour_edittext)
				&& !main.findViewById(R.id.main_timer_btn).isSelected());
	}

	@Test
	public void timerTakesOneToTwelveHours() throws Exception {
		NewMainActivity main = control("1.1", 1);
		main.findViewById(R.id.main_timer_btn).performClick();
		TimerActivity timer = start(TimerActivity.class, main);
		EditText hours = timer.findViewById(R.id.timer_set_hour_edittext);
		// Out of range entries, 0 and 13, are cleared at once. Each one shows the timer_input_fail
		// toast and leaves the start button hidden.
		for (String wrong : new String[] { "0", "13" }) {
			ShadowToast.reset();
			hours.setText(wrong);
			assertEquals("", hours.getText().toString());
			assertEquals(timer.getString(R.string.timer_input_fail), ShadowToast.getTextOfLatestToast());
			// nothing to send
			assertFalse(shown(timer, R.id.timer_start_btn));
		}
		// Resetting here means the count checked at the end covers only the valid entries 1 and
		// 12, which must show no toast.
		ShadowToast.reset();
		for (String right : new String[] { "1", "12" }) {
			hours.setText(right);
			assertEquals(right, hours.getText().toString());
			assertTrue(shown(timer, R.id.timer_start_btn));
		}
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void filtersShowTheirLifeWithWarningAndErrorPrompts() throws Exception {
		NewMainActivity main = control("1.1", 1);
		// Arguments go pre, hepa, cto, as the asserts below show. Pre at 0 gives the error prompt,
		// cto at 10 a warning, and hepa at 11 no prompt at all.
		purifier.setFilters(0, 11, 10);
		RelayStandIn.pushStatus(purifier.id16);
		// Waits until the pushed status has reached the app before the filter screen opens, so the
		// screen starts from these values.
		await(() -> "000".equals(application.getPreString()));
		main.findViewById(R.id.main_filter_btn).performClick();
		FilterActivity filter = start(FilterActivity.class, main);
		assertEquals("0%", text(filter, R.id.filter_pre_value_text));
		assertEquals(filter.getString(R.string.filter_pre_error_prompt), text(filter, R.id.filter_pre_prompt_value_text));
		assertEquals("10%", text(filter, R.id.filter_cto_value_text));
		assertEquals(filter.getString(R.string.filter_cto_warn_prompt), text(filter, R.id.filter_cto_prompt_value_text));
		assertEquals("11%", text(filter, R.id.filter_hepa_value_text));
		assertFalse(shown(filter, R.id.filter_hepa_prompt_layout));

		// the screen follows the purifier's status
		purifier.setFilters(11, 1, 0);
		RelayStandIn.pushStatus(purifier.id16);
		await(() -> "11%".equals(text(filter, R.id.filter_pre_value_text)));
		assertFalse(shown(filter, R.id.filter_pre_prompt_layout));
		assertEquals(filter.getString(R.string.filter_hepa_warn_prompt), text(filter, R.id.filter_hepa_prompt_value_text));
		assertEquals(filter.getString(R.string.filter_cto_error_prompt), text(filter, R.id.filter_cto_prompt_value_text));
		assertTrue(shown(filter, R.id.filter_hepa_prompt_layout));
	}

	@Test
	public void menuOpensFromEachScreenWithItsRowsAndJumps() throws Exception {
		NewMainActivity main = control("1.1", 1);
		// from the list: only the rows that need no purifier
		list.findViewById(R.id.right_btn).performClick();
		MenuActivity menu = start(MenuActivity.class, list);
		assertFalse(shown(menu, R.id.menu_jump_filter_layout) || shown(menu, R.id.menu_jump_timer_layout)
				|| shown(menu, R.id.menu_control_machine_layout) || shown(menu, R.id.machine_version_layout));
		menu.findViewById(R.id.menu_add_machine).performClick();
		start(SRadarActivity.class, menu);
		// The add-machine row opens SRadarActivity and also finishes the menu.
		assertTrue(menu.isFinishing());

		// from the control screen: every row
		main.findViewById(R.id.right_btn).performClick();
		menu = start(MenuActivity.class, main);
		assertTrue(shown(menu, R.id.menu_jump_filter_layout) && shown(menu, R.id.menu_jump_timer_layout)
				&& shown(menu, R.id.menu_control_machine_layout));
		menu.findViewById(R.id.menu_jump_timer).performClick();
		TimerActivity timer = start(TimerActivity.class, menu);

		// from the timer screen: no timer row
		timer.findViewById(R.id.right_btn).performClick();
		menu = start(MenuActivity.class, timer);
		assertFalse(shown(menu, R.id.menu_jump_timer_layout));
		menu.findViewById(R.id.menu_jump_filter).performClick();
		FilterActivity filter = start(FilterActivity.class, menu);

		// from the filter screen: no filter row
		filter.findViewById(R.id.right_btn).performClick();
		menu = start(MenuActivity.class, filter);
		assertFalse(shown(menu, R.id.menu_jump_filter_layout));
		assertTrue(shown(menu, R.id.menu_jump_timer_layout));
		menu.findViewById(R.id.menu_control_machine).performClick();
		// The control row leads back to the machine list.
		start(NewMachineListActivity.class, menu);

		filter.findViewById(R.id.right_btn).performClick();
		menu = start(MenuActivity.class, filter);
		menu.findViewById(R.id.menu_cancel).performClick();
		assertTrue(menu.isFinishing());
	}

	/** The menu of the control screen, its firmware row tapped. */
	private static MenuActivity firmwareMenu(NewMainActivity main) throws Exception {
		main.findViewById(R.id.right_btn).performClick();
		MenuActivity menu = start(MenuActivity.class, main);
		menu.findViewById(R.id.menu_machine_version).performClick();
		return menu;
	}

	/** Update in the firmware dialog and the upgrade confirmed; the list the app goes back to. */
	private static NewMachineListActivity upgrade(MenuActivity menu) throws Exception {
		// The latest dialog is the firmware dialog that the firmware row opened in firmwareMenu.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confim_button).performClick();
		VersionRemindActivity remind = start(VersionRemindActivity.class, menu);
		remind.findViewById(R.id.version_sure_btn).performClick();
		return start(NewMachineListActivity.class, remind);
	}

	private static String state(NewMachineListActivity list) {
		ListView rows = list.findViewById(R.id.list_view);
		// Returns null while the adapter is missing or empty, so an await on it keeps polling
		// while the list reloads.
		return rows.getAdapter() == null || rows.getAdapter().getCount() == 0 ? null
				: ((Machine) rows.getAdapter().getItem(0)).getMachineState();
	}

	@Test
	public void firmwareUpgradeFromTheMenuEndsBackOnTheList() throws Exception {
		// the purifier takes the upgrade command of its upType only
		MenuActivity menu = firmwareMenu(control("1.2", 2));
		assertTrue(shown(menu, R.id.machine_version_up_view));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The purifier's 1.1 and the newest 1.2 are both shown with ".1000" appended.
		assertEquals("固件程序当前版本:1.1.1000", ((TextView) dialog.findViewById(R.id.dialog_cur_version)).getText().toString());
		assertEquals("固件程序最新版本:1.2.1000", ((TextView) dialog.findViewById(R.id.dialog_new_version)).getText().toString());
		NewMachineListActivity back = upgrade(menu);
		// 444 ends the upgrade: the purifier is online with the last firmware
		await(() -> !application.isUpMachineVersion && "111".equals(state(back)));
		// The purifier now reports the last firmware, the lastIcVer of 1.2 given to control.
		assertEquals("1.2", purifier.icVer);
	}

	@Test
	public void aFailedUpgradeShowsThePopupOnTheList() throws Exception {
		MenuActivity menu = firmwareMenu(control("1.2", 1));
		// failUpgrade is static, so the finally block turns it off for later tests.
		PurifierStandIn.failUpgrade = true;
		try {
			NewMachineListActivity back = upgrade(menu);
			// A failed upgrade leaves the row in state "333". Tapping that row shows a popup
			// instead of opening the control screen.
			await(() -> "333".equals(state(back)));
			tapRow(back);
			assertTrue(shadowOf(application).getLatestPopupWindow().isShowing());
		} finally {
			PurifierStandIn.failUpgrade = false;
		}
	}

	/** The app started again with the stand-in offering this version, and its menu's version row tapped; the dialog. */
	private Dialog appUpdateDialog(String version) throws Exception {
		// The version is set only while the loader starts and reads it. The finally block restores
		// "1.0" for other tests.
		ApiStandIn.version = version;
		try {
			// The app ids are already stored, so a fresh LoaderActivity goes straight to the list,
			// which becomes the test's list.
			LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
			list = start(NewMachineListActivity.class, loader);
			list.findViewById(R.id.right_btn).performClick();
			start(MenuActivity.class, list).findViewById(R.id.menu_version).performClick();
			return ShadowDialog.getLatestDialog();
		} finally {
			ApiStandIn.version = "1.0";
		}
	}

	@Test
	public void appUpdateShowsBothVersionsAndUpdateOpensTheDownload() throws Exception {
		// registered before: the start checks the version and opens the list
		application.getSharedPreferences("shareAppid", Context.MODE_PRIVATE).edit()
				.putString("appId", application.getAppId()).putString("appId_old", application.getAppIdOld()).commit();
		// The server offers 2.0 against the app's 1.0, so the dialog shows both versions.
		Dialog dialog = appUpdateDialog("2.0");
		assertEquals("软件当前版本:1.0", ((TextView) dialog.findViewById(R.id.dialog_cur_version)).getText().toString());
		assertEquals("发现最新版本:2.0", ((TextView) dialog.findViewById(R.id.dialog_new_version)).getText().toString());
		dialog.findViewById(R.id.dialog_confim_button).performClick();
		Intent download = await(() -> shadowOf(list).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download file name carries the offered version: 2.0 gives benelife_android_2.0.apk.
		assertEquals("http://downloads.example:8080/download/benelife_android_2.0.apk", download.getDataString());

		// When the offer equals the app's own 1.0, the dialog still shows it, but update is
		// disabled.
		dialog = appUpdateDialog("1.0");
		assertEquals("发现最新版本:1.0", ((TextView) dialog.findViewById(R.id.dialog_new_version)).getText().toString());
		assertFalse(dialog.findViewById(R.id.dialog_confim_button).isEnabled());
	}

	@Test
	public void privacyPolicyAndUserAgreementShowTheirTexts() throws Exception {
		// Built directly, with no purifier bound, since only the menu's two text rows are needed.
		list = Robolectric.buildActivity(NewMachineListActivity.class).setup().get();
		list.findViewById(R.id.right_btn).performClick();
		MenuActivity menu = start(MenuActivity.class, list);
		menu.findViewById(R.id.provacy).performClick();
		// Each screen shows the full text of its asset file, as initAssets reads it.
		assertEquals(application.initAssets("yszc.txt"), text(start(ProvacyActivity.class, menu), R.id.tv_content));

		list.findViewById(R.id.right_btn).performClick();
		menu = start(MenuActivity.class, list);
		menu.findViewById(R.id.protocol).performClick();
		assertEquals(application.initAssets("yhxy.txt"), text(start(ProtocolActivity.class, menu), R.id.tv_content));
	}
}
