/*
 * Runs the weather, real-time weather, city weather and firmware version services the way their
 * callers do, each on a thread of its own reporting to one shared listener, and checks the values
 * they parse. The run helper clears the shared answer, starts the service and waits on the answer,
 * so the tests run one service at a time. Further cases cover a city code that ends in onError
 * with no weather kept, and a mobile WAP connection whose telephony provider offers no preferred
 * APN, for which the request still succeeds.
 */
package com.galneto.newbenelife.webInterface;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.galneto.newbenelife.MainApplication;
import com.galneto.newbenelife.StandInRunner;
import com.galneto.newbenelife.entities.BaiDuWeather;
import com.galneto.newbenelife.entities.MachineVersionBean;
import com.galneto.newbenelife.entities.Weather;
import com.galneto.newbenelife.entities.WeatherRealTime;
import com.pelmelio.webInterface.InterfaceBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.RelayStandIn;

import static com.galneto.newbenelife.StandInRunner.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class WeatherServicesTest {

	/**
	 * One application context, shared by every service built in these tests.
	 */
	private final MainApplication context = MainApplication.getApplication();

	/** The listener's answer, "ok" or "error". */
	private String answer;

	/**
	 * Writes answer from the service's thread; run reads it back through await.
	 */
	private final InterfaceBase.OnServiceListener listener = new InterfaceBase.OnServiceListener() {
		@Override
		public void onSuccess(InterfaceBase service, String message) {
			answer = "ok";
		}

		@Override
		public void onError(int resultCode, String message) {
			answer = "error";
		}
	};

	/** Runs the service on a thread of its own, as its callers do; the listener's answer. */
	private String run(InterfaceBase service) throws Exception {
		// Cleared first so that an answer left by an earlier run is not taken for this one's.
		answer = null;
		// Services are Runnables: starting one on a new thread calls its run, which ends in one of
		// the listener's two calls.
		new Thread(service).start();
		return await(() -> answer);
	}

	@Test
	public void forecastOfTheCityAsked() throws Exception {
		WeatherService service = new WeatherService(context, 101280601, listener);
		assertEquals("ok", run(service));
		Weather weather = service.getWeather();
		assertEquals("深圳", weather.getCity());
		assertEquals("22℃~14℃", weather.getTemp1());
		assertEquals(1, weather.getImg1());
	}

	@Test
	public void realTimeWeather() throws Exception {
		WeatherRealTimeService service = new WeatherRealTimeService(context, 101010100, listener);
		assertEquals("ok", run(service));
		WeatherRealTime weather = service.getWeatherRealTime();
		assertEquals("北京", weather.getCity());
		assertEquals("6", weather.getTemp());
		assertEquals("13%", weather.getSD());
	}

	@Test
	public void baiduWeatherOfTheCityAndItsPm25() throws Exception {
		// This service takes the city by name rather than by a numeric code.
		BaiDuWeatherService service = new BaiDuWeatherService(context, "深圳", listener);
		assertEquals("ok", run(service));
		BaiDuWeather weather = service.getWeather();
		assertEquals("多云", weather.getWeather());
		assertEquals("22 ~ 14℃", weather.getTemperature());
		assertEquals("35", weather.getPm25());
		// a page without pm25 counts as 50
		BaiDuWeatherService beijing = new BaiDuWeatherService(context, "北京", listener);
		// Only the pm25 value matters here, so the listener's answer is not checked.
		run(beijing);
		assertEquals("50", beijing.getWeather().getPm25());
	}

	@Test
	public void aCityWithoutWeatherGivesAnErrorAndNoWeather() throws Exception {
		WeatherService service = new WeatherService(context, 101999999, listener);
		assertEquals("error", run(service));
		// The failed request leaves getWeather null rather than a partly filled object.
		assertNull(service.getWeather());
	}

	/** The phone's preferred APN, on a phone that has none. */
	public static class NoPreferredApn extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Answers every query with a cursor that has a proxy column but no rows.
			return new MatrixCursor(new String[] { "proxy" });
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aWapNetworkWithoutPreferredApnGoesDirect() throws Exception {
		// A connected mobile network whose extra info reads cmwap; it becomes the active network
		// below.
		NetworkInfo wap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(wap).setExtraInfo("cmwap");
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wap);
		// Registers NoPreferredApn under the telephony authority, so queries against that
		// authority reach it.
		Robolectric.setupContentProvider(NoPreferredApn.class, "telephony");
		assertEquals("ok", run(new WeatherService(context, 101280601, listener)));
	}

	@Test
	public void machineFirmwareVersions() throws Exception {
		// The twelve-character id and the four-character tail join to the very id passed to the
		// service on the next line.
		RelayStandIn.addPurifier("VER000000001" + "1234", "1.1", true);
		GetMachineVersionService service = new GetMachineVersionService(context, "VER0000000011234", listener);
		assertEquals("ok", run(service));
		MachineVersionBean version = service.getMachineVersion();
		assertEquals("1.1", version.getIcVer());
		assertEquals("1000", version.getWifiVer());
	}
}
