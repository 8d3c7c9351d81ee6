package com.galneto.newbenelife.activities;

import com.galneto.newbenelife.MainApplication;
import com.galneto.newbenelife.StandInRunner;
import com.galneto.newbenelife.entities.MachineVersionBean;
import com.galneto.newbenelife.entities.ServerVersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that the update marks rest on: checkVersion (the app) and checkMachineVersion (the firmware). */
@RunWith(StandInRunner.class)
public class VersionTest {

	private final MainApplication application = MainApplication.getApplication();

	private boolean appUpdate(String offered) {
		ServerVersionInfo info = new ServerVersionInfo();
		info.setVersionCode(offered);
		application.setVersionInfo(info);
		return application.checkVersion();
	}

	@Test
	public void checkVersionMarksAnyOtherVersionThanTheApps() {
		// no answer from the server yet
		assertFalse(application.checkVersion());
		assertFalse(appUpdate("1.0"));
		// an older one counts too
		assertTrue(appUpdate("0.9"));
	}

	private boolean firmwareUpdate(String icVer, String lastIcVer, String wifiVer, String lastWifiVer) {
		MachineVersionBean versions = new MachineVersionBean();
		versions.setIcVer(icVer);
		versions.setLastIcVer(lastIcVer);
		versions.setWifiVer(wifiVer);
		versions.setLastWifiVer(lastWifiVer);
		application.setMachineVersion(versions);
		return application.checkMachineVersion();
	}

	@Test
	public void checkMachineVersionMarksAnOtherIcOrWifiVersion() {
		assertTrue(firmwareUpdate("1.1", "1.2", "1000", "1000"));
		assertTrue(firmwareUpdate("1.2", "1.2", "1000", "1001"));
		assertFalse(firmwareUpdate("1.2", "1.2", "1000", "1000"));
		// a missing version is the empty one
		assertFalse(firmwareUpdate(null, "", "1000", "1000"));
		// WiFi 1206 is never upgraded; 1541 counts as 120A
		assertFalse(firmwareUpdate("1.1", "1.2", "1206", "1300"));
		assertFalse(firmwareUpdate("1.2", "1.2", "1541", "120A"));
	}
}
