/*
 * Checks the screens against stored local data and intent extras. It covers the device list's
 * order, rows and row taps, and the details screen's texts, colour and image. It also covers the
 * settings screen saving this device's title, the options menu on each screen and the exit
 * screen's close button.
 */
package com.FenraNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends AppTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String row(ListView list, int position, int id) {
		// Builds a fresh row with no recycled view, so each call shows only the given position.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsDevicesInOrderAndOpensDetails() throws Exception {
		// The reports are two minutes, two days and three hours old; the watch is charging, with a
		// prognosis of 3600 seconds.
		signedIn(device(ME, "Phone", 50, false, 120, 0),
				device("old", "Old tablet", 5, false, 2 * 24 * 3600, 0),
				device("watch", "Watch", 10, true, 3 * 3600, 3600));
		BatteriesActivity activity = Robolectric.buildActivity(BatteriesActivity.class).setup().get();

		ListView list = activity.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		// The expected order puts the watch first, this phone second and the two-day-old tablet
		// last.
		assertEquals("Watch", row(list, 0, R.id.text1));
		assertEquals("10% charging", row(list, 0, R.id.text2));
		assertEquals("3 hours ago", row(list, 0, R.id.text3));
		assertEquals("Phone", row(list, 1, R.id.text1));
		assertEquals("2 minutes ago", row(list, 1, R.id.text3));
		assertEquals("Old tablet", row(list, 2, R.id.text1));
		// A report two days old shows as a fixed text rather than a count.
		assertEquals("long time ago", row(list, 2, R.id.text3));
		// Opening the list records lastAppRun in local data.
		assertTrue(ReadWriteStorage.readFromFile(app).has("lastAppRun"));

		// Tapping a row opens DeviceActivity with that row's values as extras.
		list.getAdapter().getView(0, null, list).performClick();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(DeviceActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("Watch", details.getStringExtra("name"));
		assertEquals(10, details.getIntExtra("level", 0));
		assertTrue(details.getBooleanExtra("charging", false));
		assertEquals(3600, details.getIntExtra("prognosisTime", 0));
	}

	private DeviceActivity details(int level, boolean charging, boolean old, int prognosis) {
		// Sets every extra the details screen reads, so each test varies only the level, charging,
		// the age flag and the prognosis.
		Intent intent = new Intent(app, DeviceActivity.class).putExtra("name", "Tablet").putExtra("level", level)
				.putExtra("charging", charging).putExtra("oldTimeFlag", old).putExtra("prognosisTime", prognosis)
				.putExtra("timeAgo", "5 minutes ago");
		return Robolectric.buildActivity(DeviceActivity.class, intent).setup().get();
	}

	private static int image(Activity activity) {
		// The resource id the image's drawable was created from.
		return shadowOf(((ImageView) activity.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void detailsShowLevelImageChargingAndPrognosis() {
		DeviceActivity activity = details(45, true, false, 7200);
		assertEquals("Tablet", text(activity, R.id.device_name));
		assertEquals("45%", text(activity, R.id.device_level));
		// The level text colour expected for 45%.
		assertEquals(0xAAEF7E22, ((TextView) activity.findViewById(R.id.device_level)).getCurrentTextColor());
		assertEquals(R.drawable.battery_50_plugged, image(activity));
		assertEquals("charging", text(activity, R.id.device_charging));
		// A prognosis of 7200 seconds reads as about 2 hours.
		assertEquals("about 2 hours left", text(activity, R.id.device_prognosis));
		assertEquals("Last report - 5 minutes ago", text(activity, R.id.device_timeago));
	}

	@Test
	public void detailsPickColourAndImageByLevelAndAge() {
		// Level 10, not charging, an old report and no prognosis.
		DeviceActivity low = details(10, false, true, 0);
		assertEquals(0xAAFF0000, ((TextView) low.findViewById(R.id.device_level)).getCurrentTextColor());
		assertEquals(R.drawable.battery_0_gray, image(low));
		// Not charging and a zero prognosis leave both texts empty.
		assertEquals("", text(low, R.id.device_charging));
		assertEquals("", text(low, R.id.device_prognosis));

		// A recent 60% report that is not charging.
		DeviceActivity full = details(60, false, false, 0);
		assertEquals(0xAA00FF00, ((TextView) full.findViewById(R.id.device_level)).getCurrentTextColor());
		assertEquals(R.drawable.battery_100, image(full));
	}

	@Test
	public void settingsSaveTitleOfThisDeviceOnly() throws Exception {
		// This device is second in the array, so the screen must find it by id rather than by
		// position.
		signedIn(device("watch", "Watch", 10, false, 60, 0), device(ME, "Phone", 50, false, 60, 0));
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		EditText title = activity.findViewById(R.id.device_title);
		assertEquals("Phone", title.getText().toString());

		title.setText("Kitchen phone");
		// Saving also returns to the list.
		activity.findViewById(R.id.settings_save).performClick();

		JSONArray devices = ReadWriteStorage.readFromFile(app).getJSONArray("devices");
		assertEquals("Kitchen phone", find(devices, ME).getString("title"));
		assertEquals("Watch", find(devices, "watch").getString("title"));
		assertEquals(BatteriesActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuOpensSettingsAndExitAndCloseGoesHome() throws Exception {
		signedIn(device(ME, "Phone", 50, false, 60, 0));
		// The same menu checks run on all four screens; the last one, the exit screen, is reused
		// below.
		Activity[] screens = {
				Robolectric.buildActivity(BatteriesActivity.class).setup().get(),
				details(50, false, false, 0),
				Robolectric.buildActivity(SettingsActivity.class).setup().get(),
				Robolectric.buildActivity(ExitActivity.class).setup().get() };
		for (Activity screen : screens) {
			openMenu(screen).performIdentifierAction(R.id.action_settings, 0);
			assertEquals(SettingsActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			openMenu(screen).performIdentifierAction(R.id.action_exit, 0);
			assertEquals(ExitActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}

		// The exit screen's close button leads to LoginActivity.
		ExitActivity exit = (ExitActivity) screens[3];
		exit.findViewById(R.id.close).performClick();
		Intent close = shadowOf(exit).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), close.getComponent().getClassName());
		// Building LoginActivity from the close intent should start a home-screen intent.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, close).setup().get();
		boolean home = false;
		// Drains every started activity, since the home intent may not come first.
		for (Intent started; (started = shadowOf(login).getNextStartedActivity()) != null; ) {
			home |= started.hasCategory(Intent.CATEGORY_HOME);
		}
		assertTrue(home);
	}
}
