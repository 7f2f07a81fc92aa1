/*
 * Tracks this device's battery while the service runs. A receiver, registered once, fires a
 * background task whenever the percentage or charging status changes. The task stamps this
 * device's entry in the settings file, sends the level to the server with a "putget" call unless
 * the app has gone unused for over 60 days, and stores the device list the server returns. It then
 * broadcasts LOCAL_DATA_UPDATED and checks every device in the group for a low-battery
 * notification. Static fields hold the last reading and the in-memory copy of the data that the
 * notification check reads.
 */
package com.FenraNia;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyService extends Service {

	private static final String TAG = "MyService";

	public static final String LOCAL_DATA_UPDATED = "my_custom_intent.LOCAL_DATA_UPDATED";

	/**
	 * Used as the Context for file access inside the task, which has no Context of its own.
	 */
	private static MyService mService;

	/**
	 * Reusing one id means each new low-battery notification replaces the previous one rather than
	 * stacking.
	 */
	public static int m_notificationId = 1943847;
	/**
	 * Null until the first task run. Until then checkAndNotifyToolbar hits an exception inside its
	 * outer try and posts nothing.
	 */
	private static JSONObject m_localDataServiceCopy = null;
	/**
	 * Starting at -1 ensures the first real reading differs, so an update always runs right after
	 * the service starts.
	 */
	private static int m_batteryLevelPercent = -1;
	private static Boolean m_batteryIsCharging = false;
	private static int m_batteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
	private static BroadcastReceiver m_batteryReceiver = null;

	private UpdateLocalBatteryDataTask mUpdateLocalBatteryDataTask = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		mService = this;
		Log.d(TAG, "onCreate");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, "onStart");
		// onStart runs on every startService call, and the null check in enableBatteryReceiver
		// keeps repeat starts from registering a second receiver.
		enableBatteryReceiver(true);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		enableBatteryReceiver(false);
	}

	private void enableBatteryReceiver(boolean enable) {
		if (enable) {
			if (m_batteryReceiver == null) {
				// Register BatteryReceiver
				m_batteryReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						calculateBatteryLevel(intent);
					}
				};

				IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

				// The sticky broadcast is returned at registration, so the current level is
				// processed at once instead of waiting for the next change.
				Intent i = registerReceiver(m_batteryReceiver, filter);
				calculateBatteryLevel(i);
			}

		} else {

			if (m_batteryReceiver != null) {
				unregisterReceiver(m_batteryReceiver);
				m_batteryReceiver = null;
			}
		}
	}

	private void calculateBatteryLevel(Intent intent) {
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			int batteryLevelPercent = (level * 100) / scale;
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

			// Only a change triggers a server round trip. Example: plugging in at a steady 80%
			// changes the status alone and still sends an update.
			if ((m_batteryLevelPercent != batteryLevelPercent) || (m_batteryStatus != status)) {
				m_batteryLevelPercent = batteryLevelPercent;
				m_batteryStatus = status;
				m_batteryIsCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
				mUpdateLocalBatteryDataTask = new UpdateLocalBatteryDataTask();
				mUpdateLocalBatteryDataTask.execute((Void) null);
			}
		}
	}

	protected void checkAndNotifyToolbar() {
		String notificationText = new String();
		Date currentDate = new Date();
		boolean needNotification = false;
		try {
			// Reads the shared copy rather than the file, so it sees what the last task run
			// stored.
			JSONArray devices = (JSONArray) m_localDataServiceCopy.get("devices");

			for (int i = 0; i < devices.length(); i++) {
				try {
				JSONObject device = (JSONObject) devices.get(i);

				// Level and date must be strings, as setOnlyThisDeviceData writes them; any other
				// type throws and the inner catch skips that entry.
				Integer level = Integer.parseInt((String) device.get("level"));
				// Dates are stored in seconds, and appending "000" turns them into milliseconds.
				// Example: "120" becomes 120000 ms.
				Date deviceLevelDate = new Date(Long.parseLong((String) device.get("date") + "000"));
				long deltaT = Math.abs(currentDate.getTime() - deviceLevelDate.getTime());

				if (deltaT <= Cons.OLD_LEVEL_TIME_DELTA) { // only for last 24 hours
					// A device is listed only at or below the alarm level, at a non-zero level,
					// and on a multiple of the alarm frequency, so levels between those steps add
					// nothing.
					if ((level <= Cons.BATTERY_LEVEL_ALARM_LEVEL) && (level != 0) && (level % Cons.BATTERY_LEVEL_ALARM_LEVEL_FREQUENCY == 0)) {
						if (notificationText.length() != 0) {
							notificationText += ", ";
						}
						String deviceTitle = (String) ((JSONObject) devices.get(i)).get("title");
						String deviceLevel = (String) ((JSONObject) devices.get(i)).get("level");
						notificationText += deviceTitle + "(" + deviceLevel + "%)";
						needNotification = true;
					}
				}
				} catch (Exception e) {} // an entry that can't be read is left out, the others stay
			}
		} catch (Exception e) {
		}

		if (needNotification) {

			// NOTIFICATION_FOR_ANDROID
			// Prepare intent which is triggered if the
			// notification is selected

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_alarm)
					.setContentTitle(getString(R.string.do_charge_device)).setContentText(notificationText);

			// Creates an Intent for the Activity
			Intent resultIntent = new Intent(this, LoginActivity.class);

			// The stack builder object will contain an artificial back stack for the started Activity. This ensures that navigating backward from the Activity leads out of your application to the Home screen.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

			// Adds the back stack for the Intent (but not the Intent itself)
			stackBuilder.addParentStack(LoginActivity.class);

			// Adds the Intent that starts the Activity to the top of the stack
			stackBuilder.addNextIntent(resultIntent);
			// FLAG_UPDATE_CURRENT reuses request code 0, so each new notification's intent
			// replaces the earlier one. The built back stack sends Back from LoginActivity to the
			// home screen.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);

			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			mBuilder.setAutoCancel(true);
			// m_notificationId allows you to update the notification later on.
			mNotificationManager.notify(m_notificationId, mBuilder.build());

			// Clears any earlier accessory alert with the same id before posting the new one
			// below, which carries the same text as the status-bar notification.
			Intent clearingIntent = new Intent("com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM");
			clearingIntent.putExtra("NOTIFICATION_PACKAGE_NAME", "com.FenraNia");
			clearingIntent.putExtra("NOTIFICATION_ID", m_notificationId);
			sendBroadcast(clearingIntent);

			Intent notifyIntent = new Intent("com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM");
			notifyIntent.putExtra("NOTIFICATION_PACKAGE_NAME", "com.FenraNia");
			notifyIntent.putExtra("NOTIFICATION_VERSION", 3);

			notifyIntent.putExtra("NOTIFICATION_TIME", System.currentTimeMillis());

			notifyIntent.putExtra("NOTIFICATION_MAIN_TEXT", getString(R.string.do_charge_device));
			notifyIntent.putExtra("NOTIFICATION_TEXT_MESSAGE", notificationText);
			notifyIntent.putExtra("NOTIFICATION_LAUNCH_TOACC_INTENT", "QoB8DQvSTd.FenraNia");

			notifyIntent.putExtra("NOTIFICATION_ID", m_notificationId);
			sendBroadcast(notifyIntent);
		}
	}

	// ========== UpdateLocalBatteryDataTask : begin ==========

	public class UpdateLocalBatteryDataTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// prepare new JSONObject localData
			JSONObject localData = ReadWriteStorage.readFromFile(mService);
			// get initiator device d from localData
			JSONObject d = ReadWriteStorage.getInitiatorFromLocalData(localData);
			// set info about this(initiator) device
			setOnlyThisDeviceData(d);
			// save JSONObject to file
			ReadWriteStorage.writeToFile(localData, mService);

			m_localDataServiceCopy = localData;

			Boolean isOk = true;
			// try to save value to server
			try {
				boolean hasSendDataToServer = true;

				// skip sending to server if the app hasn't been run for a long time
				if (localData.has("lastAppRun")) {
					Date lastAppRunDate = new Date(Long.parseLong((String) localData.get("lastAppRun") + "000"));
					Date currentDate = new Date();
					long deltaT = Math.abs(currentDate.getTime() - lastAppRunDate.getTime());

					// A stored value of "0" gives time 0 and never suppresses sending. Otherwise
					// more than 60 days (5,184,000,000 ms) since the last run skips the server.
					if (lastAppRunDate.getTime() > 0) {
						if (deltaT > 1000L * 60 * 60 * 24 * 60) {
							hasSendDataToServer = false;
						}
					}
				}

				if (hasSendDataToServer) {
					// create string values
					JSONObject auth = new JSONObject();
					auth.put("groupId", localData.get("groupId"));
					auth.put("password", localData.get("password"));
					auth.put("deviceId", localData.get("deviceId"));
					JSONObject sendDeviceData = new JSONObject();
					sendDeviceData.put("level", m_batteryLevelPercent);
					if (m_batteryIsCharging) {
						// The key is present only while charging; when not charging it is left out
						// instead of being sent as 0.
						sendDeviceData.put("charging", 1);
					}
					sendDeviceData.put("deviceTitle", d.get("title"));
					
					JSONRPCClient jsonRpc = new JSONRPCClient();
					jsonRpc.setMethod("putget");
					jsonRpc.addParam("auth", auth);
					jsonRpc.addParam("data", sendDeviceData);
					JSONArray jsonResult = (JSONArray) jsonRpc.connect();
					if (jsonResult != null) {
						localData.remove("devices");
						localData.put("devices", jsonResult);
						ReadWriteStorage.writeToFile(localData, mService);

						m_localDataServiceCopy = localData;
					}
				}
			} catch (Exception e) {
				// set info about this(initiator) device
				setOnlyThisDeviceData(d);
				// save JSONObject to file
				ReadWriteStorage.writeToFile(localData, mService);

				m_localDataServiceCopy = localData;
			}

			// isOk is true on every path, so each run is followed by the broadcast and the
			// notification check.
			return isOk;
		}

		@Override
		protected void onPostExecute(final Boolean isOk) {
			mUpdateLocalBatteryDataTask = null;
			if (isOk) {
				sendBroadcast(new Intent(LOCAL_DATA_UPDATED));
				checkAndNotifyToolbar();
			}
		}

		@Override
		protected void onCancelled() {
			mUpdateLocalBatteryDataTask = null;
		}

		// set info about this(initiator) device
		protected void setOnlyThisDeviceData(JSONObject d) {
			try {
				// Stored as strings, with the date in seconds, so that the String casts in
				// checkAndNotifyToolbar can read this device's own entry.
				d.put("level", Integer.toString(m_batteryLevelPercent));
				d.put("date", Long.toString(new Date().getTime() / 1000));
			} catch (Exception e) {
			}
		}
	}
	// ========== UpdateLocalBatteryDataTask : end ==========
}
