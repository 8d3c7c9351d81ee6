/*
 * Tests the start screen: LoaderActivity registers the device on both servers, stores both app ids
 * in the "shareAppid" preferences, checks the version and opens the machine list exactly once. It
 * also runs both register services directly with a password that contains a space.
 */
package com.galneto.newbenelife.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galneto.newbenelife.MainApplication;
import com.galneto.newbenelife.StandInRunner;
import com.galneto.newbenelife.activities.machine.NewMachineListActivity;
import com.galneto.newbenelife.webInterface.RegisterAppOldService;
import com.galneto.newbenelife.webInterface.RegisterAppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.ApiStandIn;

import static com.galneto.newbenelife.StandInRunner.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class LoaderActivityTest {

	@Test
	public void registersOnBothServersChecksTheVersionAndOpensTheList() throws Exception {
		// ApiStandIn.version is static and shared by every test, so the finally block puts "1.0"
		// back.
		ApiStandIn.version = "1.1";
		try {
			final LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
			Intent next = await(() -> shadowOf(loader).getNextStartedActivity());
			assertEquals(NewMachineListActivity.class.getName(), next.getComponent().getClassName());

			final SharedPreferences prefs = loader.getSharedPreferences("shareAppid", Context.MODE_PRIVATE);
			// The ids are stored after the register answers arrive, so the test waits until both
			// keys exist before comparing them with the application's.
			await(() -> prefs.contains("appId") && prefs.contains("appId_old"));
			MainApplication application = MainApplication.getApplication();
			assertEquals(prefs.getString("appId", null), application.getAppId());
			assertEquals(prefs.getString("appId_old", null), application.getAppIdOld());
			// Each server hands out its own id for the same device, so the two must differ.
			assertNotEquals(application.getAppId(), application.getAppIdOld());
			// the stand-in offers 1.1, the app is 1.0
			await(application::checkVersion);
			// the list opens once, after both answers
			assertNull(shadowOf(loader).getNextStartedActivity());
		} finally {
			ApiStandIn.version = "1.0";
		}
	}

	@Test
	public void aPasswordWithASpaceRegistersOnBothServers() {
		MainApplication application = MainApplication.getApplication();
		// run() executes the request on the test thread, so the answer is there when it returns. A
		// non-null register info shows that the server accepted the password with the space.
		RegisterAppService service = new RegisterAppService(application, "phone", "my pass", null);
		service.run();
		assertNotNull(service.getAppRegisterInfo());
		RegisterAppOldService old = new RegisterAppOldService(application, "phone", "my pass", null);
		old.run();
		assertNotNull(old.getAppRegisterInfo());
	}
}
