/*
 * Covers the machine list's first start: the privacy dialog, ending the app on refusal, loading
 * the machines bound to the app id, reloading after the isJump flag is cleared, and the empty
 * state. Before each test, setUp registers a new app id and grants fine location. dropConnections
 * runs after each one. The list is started through Robolectric's setup, and its load from the
 * server is waited for with await.
 */
package com.galneto.newbenelife.activities.machine;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galneto.newbenelife.MainApplication;
import com.galneto.newbenelife.R;
import com.galneto.newbenelife.StandInRunner;
import com.galneto.newbenelife.entities.Machine;
import com.galneto.newbenelife.tools.AppTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.galneto.newbenelife.StandInRunner.api;
import static com.galneto.newbenelife.StandInRunner.await;
import static com.galneto.newbenelife.StandInRunner.dropConnections;
import static com.galneto.newbenelife.StandInRunner.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class NewMachineListActivityTest {

	private MainApplication application;

	@After
	public void tearDown() throws Exception {
		// Runs after every test, even a failing one.
		dropConnections();
	}

	@Before
	public void setUp() throws Exception {
		application = MainApplication.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// registered as LoaderActivity does
		application.setAppId(register("phone"), true);
	}

	private NewMachineListActivity start() {
		return Robolectric.buildActivity(NewMachineListActivity.class).setup().get();
	}

	@Test
	public void privacyDialogShowsTheTextsAndAgreeKeepsItAway() throws Exception {
		start();
		// The privacy dialog is the first dialog the list shows on its first start.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView content = dialog.findViewById(R.id.tv_content);
		TextView title = dialog.findViewById(R.id.tv_title);
		// Starts on readme.txt. service1 switches the same text view to yhxy.txt, and service2
		// switches it to yszc.txt with a new title.
		assertEquals(application.initAssets("readme.txt"), content.getText().toString());
		dialog.findViewById(R.id.service1).performClick();
		assertEquals(application.initAssets("yhxy.txt"), content.getText().toString());
		dialog.findViewById(R.id.service2).performClick();
		assertEquals(application.initAssets("yszc.txt"), content.getText().toString());
		assertEquals("隐私政策", title.getText().toString());

		dialog.findViewById(R.id.agree).performClick();
		// The dialog closes asynchronously after agree, so the test waits. The choice is kept as
		// "1" under "agree" in the "data" preferences.
		await(() -> !dialog.isShowing());
		assertEquals("1", application.getSharedPreferences("data", Context.MODE_PRIVATE).getString("agree", null));

		// With the shadow's dialog list cleared, null below shows the second start opened no
		// dialog.
		ShadowDialog.reset();
		start();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void disagreeEndsTheApp() {
		start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<Integer> exits = new ArrayList<>();
		// Allows every permission but turns System.exit into a recorded status and an exception,
		// so the test JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit " + status);
			}
		});
		try {
			try {
				// Disagree calls System.exit, which this manager turns into the caught exception.
				dialog.findViewById(R.id.uagree).performClick();
			} catch (SecurityException expected) {
			}
			// the dialog's cancel, with nothing agreed, ends it too
			try {
				// Idling runs the pending dialog cancel, which calls exit a second time.
				shadowOf(Looper.getMainLooper()).idle();
			} catch (SecurityException expected) {
			}
		} finally {
			// Removed in finally so later tests run without it even if a click above fails
			// differently.
			System.setSecurityManager(null);
		}
		// Two exits, both with status 0: one from the button, one from the cancel.
		assertEquals(Arrays.asList(0, 0), exits);
		assertFalse(application.getSharedPreferences("data", Context.MODE_PRIVATE).contains("agree"));
	}

	@Test
	public void listShowsTheMachinesBoundToThisAppId() throws Exception {
		String appId = application.getAppId();
		// The names sent here are not what the rows show below.
		api("user/addApparatus.do?u=" + appId + "&a=AAAABBBBCCCC1234&n=Bedroom&location=&t=&p=");
		api("user/addApparatus.do?u=" + appId + "&a=DDDDEEEEFFFF5678&n=Office&location=&t=&p=");
		NewMachineListActivity activity = start();
		final ListView list = activity.findViewById(R.id.list_view);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// the app names the machines itself
			assertEquals("享优乐-" + (i + 1), ((TextView) row.findViewById(R.id.name_text_view)).getText().toString());
		}
		List<String> stored = new ArrayList<>();
		for (Machine machine : AppTools.getMachineList(activity)) stored.add(machine.getMachineID16());
		// The local table's order is not asserted, so the ids are sorted before comparing.
		Collections.sort(stored);
		assertEquals(Arrays.asList("AAAABBBBCCCC1234", "DDDDEEEEFFFF5678"), stored);
	}

	@Test
	public void aListOpenedAfterTheControlScreensBackKeyLoadsWhenItComesBack() throws Exception {
		api("user/addApparatus.do?u=" + application.getAppId() + "&a=AAAABBBBCCCC1234&n=Bedroom&location=&t=&p=");
		// the control screen's back key leaves isJump cleared: this list loads nothing on its start
		application.isJump = false;
		ActivityController<NewMachineListActivity> controller = Robolectric.buildActivity(NewMachineListActivity.class).setup();
		// back from the add screen, which sets it again
		controller.get().findViewById(R.id.add_button).performClick();
		// The list loads here on its way back to the front, after the start above loaded nothing.
		controller.pause().stop().restart().resume();
		final ListView list = controller.get().findViewById(R.id.list_view);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
	}

	@Test
	public void withNoneBoundTheEmptyTextShows() throws Exception {
		// No machine is bound to the newly registered id.
		NewMachineListActivity activity = start();
		View empty = activity.findViewById(R.id.not_data_layout);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(activity.getString(R.string.please_add), ((TextView) activity.findViewById(R.id.not_data_text_view)).getText().toString());
	}
}
