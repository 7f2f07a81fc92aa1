/*
 * Runs the login screen: on Sign in it checks the form, writes the group id, password, hashed
 * device id and this device's battery level and title to the settings file through
 * ReadWriteStorage, and then starts UserLoginTask. The task reads that file back, sends the data
 * to the server with a "putget" JSON-RPC call, and replaces the stored device list with the
 * server's reply. On success it starts MyService through the DoStartService handler and opens
 * BatteriesActivity. On any failure it deletes the file, so the next launch shows the form again.
 * The static mContext is shared by the task and the dialog.
 */
package com.FenraNia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends Activity { 

	/**
	 * Set in onCreate after the early-start branch and used by setupStartData, the background task
	 * and the offline dialog; it holds the most recently created instance.
	 */
	private static Context mContext;
	
	public static final String EXTRA_EMAIL = "com.example.android.authenticatordemo.extra.EMAIL";

	// Values for email and password at the time of the login attempt.
	private String mEmail;
	private String mPassword;

	// UI references.
	private EditText mEmailView;
	private EditText mPasswordView;
	private View mLoginFormView;
	private View mLoginStatusView;
	private TextView mLoginStatusMessageView;

	/**
	 * A non-null value means a login is running; attemptLogin returns at once while it is set, and
	 * onPostExecute or onCancelled clears it.
	 */
	private UserLoginTask mAuthTask = null;

	private static final String[] DUMMY_CREDENTIALS = new String[] { "foo@example.com:hello", "bar@example.com:world" };

	/**
	 * Created with the activity on the main thread, so doInBackground can post here to start
	 * MyService from the UI thread rather than the worker.
	 */
	private Handler DoStartService = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			doStartService();
		}
	};
	
	private Handler DoNotificateAboutAuthError = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			doNotificateAboutAuthError();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A saved settings file means an earlier login succeeded, so the service and
		// BatteriesActivity start at once; the method does not return, so the login form below is
		// still built.
		if (ReadWriteStorage.settingsFileExists(this)) {
			doStartService();

			Intent intent = new Intent(this, BatteriesActivity.class);
			startActivity(intent);
		}

		mContext = this;
		
		setContentView(R.layout.activity_login);

		// Set up the login form.
		mEmail = getIntent().getStringExtra(EXTRA_EMAIL);
		mEmailView = (EditText) findViewById(R.id.email);
		mEmailView.setText(mEmail);

		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// IME_NULL is the id delivered for a plain Enter key, so both the keyboard action
				// and Enter submit the form.
				if (id == R.id.password || id == EditorInfo.IME_NULL) {
					attemptLogin();
					return true;
				}
				return false;
			}
		});

		mLoginFormView = findViewById(R.id.login_form);
		mLoginStatusView = findViewById(R.id.login_status);
		mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});
	}
	
	private void doStartService() {
		startService(new Intent(this, MyService.class));
	}

	private void doNotificateAboutAuthError() {
		Toast.makeText(this, "Athorizations error!", Toast.LENGTH_LONG).show();
		ReadWriteStorage.dropFile(this);
	}
	
	/**
	 * Attempts to sign in or register the account specified by the login form.
	 * If there are form errors (invalid email, missing fields, etc.), the
	 * errors are presented and no actual login attempt is made.
	 */
	public void attemptLogin() {
		// Blocks double submission, for example when the button is tapped twice before the first
		// task finishes.
		if (mAuthTask != null) {
			return;
		}

		// Reset errors.
		mEmailView.setError(null);
		mPasswordView.setError(null);

		// Store values at the time of the login attempt.
		mEmail = mEmailView.getText().toString();
		mPassword = mPasswordView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid password
		if (TextUtils.isEmpty(mPassword)) {
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
			cancel = true;
		} else if (mPassword.length() < 4) {
			mPasswordView.setError(getString(R.string.error_short_password));
			focusView = mPasswordView;
			cancel = true;
		}

		// Check for a valid email address
		if (TextUtils.isEmpty(mEmail)) {
			mEmailView.setError(getString(R.string.error_field_required));
			focusView = mEmailView;
			cancel = true;
		} else if (!mEmail.contains("@")) {
			mEmailView.setError(getString(R.string.error_invalid_email));
			focusView = mEmailView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first form field with an error
			focusView.requestFocus();
		} else {
			// The file must be written before the task runs, because doInBackground reads its
			// credentials and device entry from it rather than from the fields.
			setupStartData();
			// Show a progress spinner, and kick off a background task to perform the user login attempt.
			mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
			showProgress(true);
			mAuthTask = new UserLoginTask();
			mAuthTask.execute((Void) null);
		}
	}

	/**
	 * Shows the progress UI and hides the login form.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in the progress spinner.

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			// Both views are made visible before fading so the fade-out can be seen; the end
			// listener then sets the final GONE or VISIBLE state.
			mLoginStatusView.setVisibility(View.VISIBLE);
			mLoginStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});

			mLoginFormView.setVisibility(View.VISIBLE);
			mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
				}
			});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	// ========= setupStartData : begin =======
	protected void setupStartData() {
		String groupId = mEmail;
		String password = mPassword;
		// The raw ANDROID_ID is never stored; only the Cons.hashSalt result goes into the file and
		// to the server.
		String deviceId = Cons.hashSalt(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
		// let's fill the initiator device data
		Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Integer division rounds the percentage down. Example: level 7 with scale 9 gives 700 / 9
		// = 77.
		int batteryLevelPercent = (level * 100) / scale;
		// get device title
		String deviceTitle = Build.MODEL;
		// Any failure, such as a null cursor or an empty profile, is swallowed, and the title
		// stays as the bare model name.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Cursor c = getApplication().getContentResolver().query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);
				try {
					c.moveToFirst();
					String userName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)); // Get Display Name
					deviceTitle = userName + " " + deviceTitle;
				} finally {
					c.close();
				}
			}
		} catch (Exception e) {
		}
		// create JSON object
		JSONObject localData = new JSONObject();
		try {
			localData.put("groupId", groupId);
			localData.put("password", password);
			localData.put("deviceId", deviceId);
			JSONObject thisDevice = new JSONObject();
			thisDevice.put("deviceId", deviceId);
			thisDevice.put("level", batteryLevelPercent);
			// The date is 0 until the service stamps the entry with a real time in seconds.
			thisDevice.put("date", 0);
			thisDevice.put("title", deviceTitle);
			JSONArray devices = new JSONArray();
			// The initiator device is always element 0 here; UserLoginTask reads devices.get(0) as
			// this device.
			devices.put(thisDevice);
			localData.put("devices", devices);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// save JSONObject to file
		ReadWriteStorage.writeToFile(localData, mContext);
	}

	// ========= setupStartData : end =======

	@Override
	protected void onResume() {
		super.onResume();

		// When the launching intent carries "myUserAction", the home screen is brought forward
		// over this activity.
		String myUserAction = getIntent().getStringExtra("myUserAction");
		if (myUserAction != null) {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
		}
	}

	// ========== UserLoginTask::authorization : begin ==========
	public static final int TRY_LOGIN_RESULT__OK = 0;
	public static final int TRY_LOGIN_RESULT__PASSWORD_ERROR = 1;
	public static final int TRY_LOGIN_RESULT__OFFLINE = 2;

	/**
	 * Represents an asynchronous login/registration task used to authenticate the user.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Integer> {
		
		@Override
		protected Integer doInBackground(Void... params) {
			Integer ConnectionResult;
			try {
				JSONObject localData = ReadWriteStorage.readFromFile(mContext);
				// create string values
				JSONObject auth = new JSONObject();
				// Credentials come from the file written by setupStartData, so a missing file or
				// key throws and the result becomes TRY_LOGIN_RESULT__OFFLINE.
				auth.put("groupId", localData.get("groupId"));
				auth.put("password", localData.get("password"));
				auth.put("deviceId", localData.get("deviceId"));
				// get initiator device from localData
				JSONObject thisDeviceLocalData = (JSONObject) ((JSONArray) localData.get("devices")).get(0);
				// create data
				JSONObject thisDevice = new JSONObject();
				thisDevice.put("level", thisDeviceLocalData.get("level"));
				thisDevice.put("deviceTitle", thisDeviceLocalData.get("title"));

				JSONRPCClient jsonRpc = new JSONRPCClient();
				jsonRpc.setMethod("putget");
				jsonRpc.addParam("auth", auth);
				jsonRpc.addParam("data", thisDevice);
				// A null reply is treated as rejected credentials. A non-null reply is the
				// server's full device list and replaces the local single-device list before the
				// file is saved.
				JSONArray jsonResult = (JSONArray) jsonRpc.connect();
				if (jsonResult != null) {
					localData.remove("devices");
					localData.put("devices", jsonResult);
					ReadWriteStorage.writeToFile(localData, mContext);
					// do start service
					DoStartService.sendEmptyMessage(0);
					ConnectionResult = TRY_LOGIN_RESULT__OK;
				} else {
					ConnectionResult = TRY_LOGIN_RESULT__PASSWORD_ERROR;
				}
			} catch (Exception e) {
				// its mean "no internet"
				ConnectionResult = TRY_LOGIN_RESULT__OFFLINE;
			}
			
			return ConnectionResult;
		}

		@Override
		protected void onPostExecute(final Integer ConnectionResult) {
			// Cleared first so that a new attempt is allowed whatever the outcome.
			mAuthTask = null;
			
			if (ConnectionResult == TRY_LOGIN_RESULT__OK) {
				Intent intent = new Intent(LoginActivity.this, BatteriesActivity.class);
				startActivity(intent);
			} else if (ConnectionResult == TRY_LOGIN_RESULT__PASSWORD_ERROR) {
				// Clean Login
				ReadWriteStorage.dropFile(mContext);

				mPasswordView.setError(getString(R.string.error_incorrect_password));
				mPasswordView.requestFocus();
			} else {
				// Clean Login
				ReadWriteStorage.dropFile(mContext);
				
				// show information about no internet
				new AlertDialog.Builder(mContext)
				.setTitle(getString(R.string.not_internet_dlg_title))
				.setMessage(getString(R.string.not_internet_dlg_text))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				 })
				.setIcon(android.R.drawable.ic_dialog_alert).show();
			}
			// Runs on every branch, so the form is shown again even when BatteriesActivity has
			// just been started.
			showProgress(false);
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
			showProgress(false);
		}
	}
	// ========== UserLoginTask::authorization : end ==========
}
