/*
 * Runs MyService against the test server. A battery change should be stored in local data,
 * reported to the server, shown in an open list and, for low levels, notified. A second test
 * checks which levels notify and that reports stop reaching the server once lastAppRun is over
 * sixty days old. Both tests count LOCAL_DATA_UPDATED broadcasts to know the service has acted.
 */
package com.FenraNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

public class MyServiceTest extends AppTest {

	private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;

	private int sent(String action) {
		int count = 0;
		// Counts every matching broadcast sent since the test began, not just new ones.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			count += action.equals(intent.getAction()) ? 1 : 0;
		}
		return count;
	}

	private int updates() {
		return sent(MyService.LOCAL_DATA_UPDATED);
	}

	/** The phone's battery changes; waits until the service has stored and broadcast it. */
	private void change(int level) throws Exception {
		// Taking the count first lets the wait end on the first update after this change.
		int before = updates();
		battery(level, DISCHARGING);
		waitFor(() -> updates() > before);
	}

	private ServiceController<MyService> startService(int level) throws Exception {
		battery(level, DISCHARGING);
		// startCommand passes flags 0 and start id 1.
		ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		waitFor(() -> updates() > 0);
		return service;
	}

	private Notification notification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(MyService.m_notificationId);
	}

	private String serverLevel() throws Exception {
		// Asking the server also reports a tablet at 80%, so this call adds a second device to the
		// group.
		return find(putget(PASSWORD, "tablet", 80, "Tablet"), ME).getString("level");
	}

	private boolean batteryReceiverRegistered() {
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (wrapper.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void lowBatteryIsReportedListedAndNotified() throws Exception {
		// Registering ME first creates the group on the server with PASSWORD.
		putget(PASSWORD, ME, 50, "Phone");
		signedIn(device(ME, "Phone", 50, false, 60, 0));
		BatteriesActivity list = Robolectric.buildActivity(BatteriesActivity.class).setup().get();
		ServiceController<MyService> service = startService(50);
		assertTrue(batteryReceiverRegistered());

		change(15);
		JSONObject me = ReadWriteStorage.getInitiatorFromLocalData(ReadWriteStorage.readFromFile(app));
		assertEquals("15", me.getString("level"));
		// The stored date must be under a minute old, so it was set by this change.
		assertTrue(System.currentTimeMillis() / 1000 - Long.parseLong(me.getString("date")) < 60);
		assertEquals("15", serverLevel());
		ListView rows = list.findViewById(R.id.list);
		assertEquals(15, ((BatteriesListModel) rows.getAdapter().getItem(0)).getLevel());

		Notification notification = notification();
		// The notification text joins the device title and its level.
		assertEquals("Phone(15%)", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
		// Exactly one alert broadcast is expected for the single low level reached.
		assertEquals(1, sent("com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM"));
		assertTrue(sent("com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM") > 0);

		service.destroy();
		// Destroying the service must unregister its battery receiver.
		assertFalse(batteryReceiverRegistered());
	}

	@Test
	public void notifiesOnlyLowMultiplesOfFiveAndSkipsServerAfterSixtyDays() throws Exception {
		putget(PASSWORD, ME, 50, "Phone");
		signedIn(device(ME, "Phone", 50, false, 60, 0));
		// Neither 17 nor the later 25 may produce a notification.
		ServiceController<MyService> service = startService(17);
		assertNull(notification());
		change(25);
		assertNull(notification());
		assertEquals("25", serverLevel());

		JSONObject localData = ReadWriteStorage.readFromFile(app);
		// Sets lastAppRun to 61 days before now, past the sixty-day limit.
		localData.put("lastAppRun", Long.toString(System.currentTimeMillis() / 1000 - 61L * 24 * 3600));
		ReadWriteStorage.writeToFile(localData, app);
		change(10);
		assertEquals("10", ReadWriteStorage.getInitiatorFromLocalData(ReadWriteStorage.readFromFile(app)).getString("level"));
		// The server still holds 25, so the report of 10 stayed local.
		assertEquals("25", serverLevel());
		service.destroy();
	}
}
