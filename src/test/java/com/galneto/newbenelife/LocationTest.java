/*
 * Checks how the app turns a location fix into stored preferences and a city. The fix requested at
 * startup is saved as country, province, city, district, address, latitude and longitude. A later
 * fix without a city leaves all of them untouched. The map's address search then yields a city,
 * whose weather id the app looks up. Each answer arrives on the main looper, so every test waits
 * through await, which idles that looper while it polls.
 */
package com.galneto.newbenelife;

import android.os.Looper;

import com.baidu.location.LocationClient;
import com.galneto.newbenelife.entities.City;
import com.galneto.newbenelife.tools.WeatherUtil;
import com.pelmelio.tools.MapUtil;
import com.pelmelio.tools.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;

import static com.galneto.newbenelife.StandInRunner.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class LocationTest {

	/**
	 * The seven preferences the location listener writes. Clearing all of them first means the
	 * next test sees only what a fresh fix stores, not values left in the shared preferences.
	 */
	private static final String[] KEYS = {"PREF_COUNTRY", "PREF_PROVINCE", "PREF_CITY", "PREF_DISTRICT", "PREF_ADDRESS", "PREF_LATITUDE", "PREF_LONGITUDE"};

	private final MainApplication application = MainApplication.getApplication();
	private final SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance(application);

	@Test
	public void theAppStoresWhereThePhoneIs() throws Exception {
		// the preferences outlive a test (SharedPreferenceUtil keeps the first one); the fix that
		// onCreate asked for comes when the main looper runs
		for (String key : KEYS) prefs.save(key, (String) null);
		// Polls until the longitude is non-null. The asserts below then read all seven keys from
		// that fix.
		await(() -> prefs.getString("PREF_LONGITUDE"));
		assertEquals("中国", prefs.getString("PREF_COUNTRY"));
		assertEquals("广东省", prefs.getString("PREF_PROVINCE"));
		assertEquals("深圳", prefs.getString("PREF_CITY"));
		assertEquals("南山区", prefs.getString("PREF_DISTRICT"));
		assertEquals("广东省深圳市南山区科技园", prefs.getString("PREF_ADDRESS"));
		assertEquals("22.54", prefs.getString("PREF_LATITUDE"));
		assertEquals("113.95", prefs.getString("PREF_LONGITUDE"));
	}

	@Test
	public void aFixWithoutACityIsIgnored() throws Exception {
		// Waits until the app's own first fix has stored a city. Without this, the province check
		// at the end would depend on whether the first fix or the cityless one landed last.
		await(() -> prefs.getString("PREF_CITY"));
		// a later fix, somewhere without a city, to the app's listener
		String setting = System.getProperty("benelife.location");
		// Fields are separated by "|" in the same order as KEYS. The third field, the city, is
		// empty.
		System.setProperty("benelife.location", "中国|北京市||朝阳区|北京市朝阳区|39.92|116.44");
		try {
			LocationClient client = new LocationClient(application);
			client.registerLocationListener(application.myListener);
			client.start();
			// Idling the main looper delivers the cityless fix. The province must still read 广东省
			// from the first fix, which shows the whole fix was dropped and not just its city.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("广东省", prefs.getString("PREF_PROVINCE"));
		} finally {
			// Puts the previous setting back, so later tests in the same JVM get the default fix
			// again.
			System.setProperty("benelife.location", setting);
		}
	}

	@Test
	public void theMapFindsTheCityAndWeatherCitysItsId() throws Exception {
		// the app starts the map's address search itself
		City city = await(() -> application.cacheData.city);
		// The map's city name carries the 市 suffix, while the PREF_CITY value in the first test
		// does not.
		assertEquals("深圳市", city.getName());
		assertEquals(113.95, MapUtil.getLongitude(application.cacheData.mkAddrInfo), 1e-6);
		// existCityName gives the weather id for a city it knows and 0 for 拉萨市.
		assertEquals(101280601, WeatherUtil.existCityName(application, city.getName()));
		assertEquals(0, WeatherUtil.existCityName(application, "拉萨市"));
	}
}
