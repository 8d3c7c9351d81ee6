package com.galneto.newbenelife;

import android.Manifest;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

import static com.galneto.newbenelife.StandInRunner.dropConnections;
import static com.galneto.newbenelife.StandInRunner.register;
import static org.robolectric.Shadows.shadowOf;

/**
 * A test of the app as its first start leaves it: location granted, the privacy terms agreed, the
 * phone registered on both servers ("phone" and "phone-old"). It drops the app's relay
 * connections at its end.
 */
@RunWith(StandInRunner.class)
public abstract class StartedAppTest {

	protected MainApplication application;

	@Before
	public void startApp() throws Exception {
		application = MainApplication.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		application.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("agree", "1").commit();
		application.setAppId(register("phone"), true);
		application.setAppIdOld(register("phone-old"), true);
	}

	@After
	public void dropTheConnections() throws Exception {
		dropConnections();
	}
}
