/*
 * Base for the Robolectric tests. Before each test it starts the group server on a free loopback
 * port, points JSONRPCClient at it through the system property and clears MyService's static
 * battery state; after each test it stops the server and clears the property. Helpers send sticky
 * battery broadcasts, poll the main looper until a condition holds, make putget calls as another
 * device, build device entries and signed-in local data, and open an activity's options menu.
 */
package com.FenraNia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;

import java.util.function.BooleanSupplier;

import groupserver.GroupServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The phone's side of the tests: the group server replacement, battery broadcasts, local data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final String GROUP = "family@example.com";
	protected static final String PASSWORD = "secret";
	protected static final String ME = "this-device";

	protected Application app;
	protected GroupServer server;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, which is read back with getPort.
		server = new GroupServer(0);
		server.start();
		System.setProperty(JSONRPCClient.API_URL_PROPERTY, "http://localhost:" + server.getPort() + "/jsonrpc");
		// MyService keeps its battery state in static fields, which outlive a test
		ReflectionHelpers.setStaticField(MyService.class, "m_batteryReceiver", null);
		// Resetting the level to -1 keeps a value left by an earlier test from being seen.
		ReflectionHelpers.setStaticField(MyService.class, "m_batteryLevelPercent", -1);
	}

	@After
	public void stopServer() {
		server.stop();
		// Clearing the property sends later calls back to Cons.API_URL.
		System.clearProperty(JSONRPCClient.API_URL_PROPERTY);
	}

	/** The phone's sticky ACTION_BATTERY_CHANGED. */
	protected void battery(int level, int status) {
		// The broadcast is sticky, so a receiver registered after this call still gets the last
		// battery state.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, status));
		// Idling the main looper delivers the broadcast before the method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while background tasks work. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms for up to 10 seconds. Each round idles the main looper so that
		// callbacks posted to it can run.
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws AssertionError, which ends the loop.
				fail("timed out");
			}
		}
	}

	/** Another device of a group reports; returns the group's devices as the server lists them. */
	protected static JSONArray putget(String password, String deviceId, int level, String title) throws Exception {
		// GroupServer creates a group on its first putget, so whichever caller comes first sets
		// the group's password.
		JSONObject auth = new JSONObject().put("groupId", GROUP).put("password", password).put("deviceId", deviceId);
		JSONRPCClient call = new JSONRPCClient();
		call.setMethod("putget");
		call.addParam("auth", auth);
		call.addParam("data", new JSONObject().put("level", level).put("deviceTitle", title));
		// connect returns null on an error answer, so a refused call yields null here.
		return (JSONArray) call.connect();
	}

	protected static JSONObject find(JSONArray devices, String deviceId) throws Exception {
		for (int i = 0; i < devices.length(); i++) {
			if (devices.getJSONObject(i).getString("deviceId").equals(deviceId)) {
				return devices.getJSONObject(i);
			}
		}
		return null;
	}

	protected static JSONObject device(String deviceId, String title, int level, boolean charging, long ageSeconds,
			int ptime) throws Exception {
		// Values are strings, as the server lists them. The date is the current epoch second minus
		// ageSeconds, so 120 gives a report two minutes old.
		return new JSONObject().put("deviceId", deviceId).put("title", title).put("level", "" + level)
				.put("charging", charging ? "1" : "0").put("date", "" + (System.currentTimeMillis() / 1000 - ageSeconds))
				.put("ptime", "" + ptime);
	}

	/** Local data as a signed-in app holds it. */
	protected void signedIn(JSONObject... devices) throws Exception {
		// Overwrites the local data file with GROUP, PASSWORD and ME as this device's id.
		ReadWriteStorage.writeToFile(new JSONObject().put("groupId", GROUP).put("password", PASSWORD)
				.put("deviceId", ME).put("devices", new JSONArray(java.util.Arrays.asList(devices))), app);
	}

	/** Taps the bar's menu button and returns the options menu it opened. */
	protected static Menu openMenu(Activity activity) {
		activity.findViewById(R.id.menu_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Reads the window's options panel state through reflection; a null panel means no menu
		// opened.
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		return panel == null ? null : (Menu) ReflectionHelpers.getField(panel, "menu");
	}
}
