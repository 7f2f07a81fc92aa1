/*
 * Drives the sign-in screen. A good sign-in registers the group, stores local data, opens the list
 * and starts MyService. A wrong password, an unreachable server or invalid form input must leave
 * no local data and open no screen. The tests also cover starting again when already signed in,
 * and stop-and-exit removing this device from the group on the server.
 */
package com.FenraNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.net.ServerSocket;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignInTest extends AppTest {

	/**
	 * Fills both fields and taps sign in; callers wait for any result that needs the server.
	 */
	private LoginActivity signIn(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.sign_in_button).performClick();
		return login;
	}

	/**
	 * Null when the field shows no error.
	 */
	private static String error(LoginActivity login, int id) {
		CharSequence error = ((EditText) login.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	@Test
	public void signInRegistersGroupOpensListAndStartsService() throws Exception {
		// The sticky battery level, 42 here, is what sign-in reports and stores.
		battery(42, BatteryManager.BATTERY_STATUS_DISCHARGING);
		LoginActivity login = signIn(GROUP, PASSWORD);
		// A one-element array lets the lambda keep the started intent.
		Intent[] list = new Intent[1];
		waitFor(() -> (list[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(BatteriesActivity.class.getName(), list[0].getComponent().getClassName());
		// Sign-in must also have started MyService.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MyService.class.getName(), service.getComponent().getClassName());

		JSONArray devices = ReadWriteStorage.readFromFile(app).getJSONArray("devices");
		assertEquals(1, devices.length());
		assertEquals("42", devices.getJSONObject(0).getString("level"));
		BatteriesActivity activity = Robolectric.buildActivity(BatteriesActivity.class, list[0]).setup().get();
		ListView rows = activity.findViewById(R.id.list);
		assertEquals(1, rows.getAdapter().getCount());

		// a second device joins the group; this device's next report brings it into the list
		putget(PASSWORD, "tablet", 80, "Tablet");
		// Starting the service with the intent sign-in used makes its report fetch the tablet too.
		ServiceController<MyService> running = Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals("Tablet", ((BatteriesListModel) rows.getAdapter().getItem(1)).getName());
		running.destroy();
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		// The tablet creates the group with PASSWORD, so a different password is refused.
		putget(PASSWORD, "tablet", 80, "Tablet");
		battery(42, BatteryManager.BATTERY_STATUS_DISCHARGING);
		LoginActivity login = signIn(GROUP, "not-the-password");
		waitFor(() -> error(login, R.id.password) != null);
		assertEquals(login.getString(R.string.error_incorrect_password), error(login, R.id.password));
		// No local data file is written when the server refuses.
		assertFalse(ReadWriteStorage.settingsFileExists(app));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void unreachableServerShowsNoInternet() throws Exception {
		int closedPort;
		// Binding and then closing the socket yields a port with nothing listening, so connecting
		// fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// Overrides the URL set in startServer; stopServer clears it afterwards.
		System.setProperty(JSONRPCClient.API_URL_PROPERTY, "http://localhost:" + closedPort + "/jsonrpc");
		battery(42, BatteryManager.BATTERY_STATUS_DISCHARGING);
		LoginActivity login = signIn(GROUP, PASSWORD);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.not_internet_dlg_title), shadowOf(dialog).getTitle().toString());
		assertFalse(ReadWriteStorage.settingsFileExists(app));
	}

	@Test
	public void formChecksStopBeforeAnyCall() {
		battery(42, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// Each case holds the email, the password and the resource names of the expected email and
		// password errors, with null for no error.
		String[][] cases = {
				{ "", "", "error_field_required", "error_field_required" },
				{ GROUP, "abc", null, "error_short_password" },
				{ "family.example.com", PASSWORD, "error_invalid_email", null } };
		for (String[] form : cases) {
			LoginActivity login = signIn(form[0], form[1]);
			for (int i = 0; i < 2; i++) {
				String expected = form[2 + i] == null ? null
						: login.getString(login.getResources().getIdentifier(form[2 + i], "string", login.getPackageName()));
				assertEquals(expected, error(login, i == 0 ? R.id.email : R.id.password));
			}
			assertFalse(ReadWriteStorage.settingsFileExists(app));
			// The form must stay visible after the checks fail.
			assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
			assertNull(shadowOf(login).getNextStartedActivity());
		}
	}

	@Test
	public void returningStartOpensListAndStartsService() throws Exception {
		// Local data already exists, so opening LoginActivity skips the form.
		signedIn(device(ME, "Phone", 50, false, 60, 0));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(BatteriesActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void stopAndExitLeavesGroupAndShowsLogin() throws Exception {
		// Registers ME on the server so that exit has an entry to remove.
		putget(PASSWORD, ME, 50, "Phone");
		signedIn(device(ME, "Phone", 50, false, 0, 0));
		ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
		exit.findViewById(R.id.stop_and_exit).performClick();

		// Polls the server as a tablet until ME is gone from the group's list.
		waitFor(() -> {
			try {
				return find(putget(PASSWORD, "tablet", 80, "Tablet"), ME) == null;
			} catch (Exception e) {
				// The lambda can't throw checked exceptions, so a failure becomes an
				// AssertionError.
				throw new AssertionError(e);
			}
		});
		assertFalse(ReadWriteStorage.settingsFileExists(app));
		// Exiting also stops MyService.
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent next = shadowOf(exit).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// With no local data left, LoginActivity shows the form and starts nothing.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
