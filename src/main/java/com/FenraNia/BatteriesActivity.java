/*
 * Shows the locally stored battery readings of devices as a sorted list and opens a detail screen
 * for a tapped row. onResume registers a receiver for the local-data-updated broadcast and
 * rebuilds the list from ReadWriteStorage, and onPause unregisters it, so the list refreshes only
 * while this screen is visible. updateBatteriesList refills CustomListViewValuesArr in place and
 * then tells the adapter, which holds that same list, to redraw. Starting the screen also clears
 * the service's notification and records the launch time in the stored data.
 */
package com.FenraNia;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class BatteriesActivity extends Activity {

	protected ArrayList<String> batteriesStringLevels = null;
	/**
	 * Set to this activity in onCreate and passed to the adapter as its activity.
	 */
	public BatteriesActivity CustomListView = null;
	/**
	 * The adapter is given this exact list object in onCreate, so updates must clear and refill it
	 * rather than assign a new list.
	 */
	public ArrayList<BatteriesListModel> CustomListViewValuesArr = new ArrayList<BatteriesListModel>();
	ListView list;
	BatteriesListAdapter adapter;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batteries);
        
        CustomListView = this;
		
		Resources res =getResources();
		list=(ListView)findViewById( R.id.list );
		
		adapter=new BatteriesListAdapter(
				CustomListView, 
				CustomListViewValuesArr,
				res 
				);
		list.setAdapter( adapter );    
        
        findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
        
        // Also repeated in onResume, so the notification is cleared on every return to this
        // screen, not only the first start.
        clearNotifications();
        
        updateLastAppRunDate();

    }

	/**
	 * mPosition indexes the current sorted list; the bundle keys must match the ones
	 * DeviceActivity reads from its intent.
	 */
	public void onItemClick(int mPosition) {
		BatteriesListModel tempValues = CustomListViewValuesArr.get(mPosition);
    	Intent intent = new Intent(this, DeviceActivity.class);
    	Bundle b = new Bundle();
    	b.putInt("id", tempValues.getId());
    	b.putInt("level", tempValues.getLevel());
    	b.putString("name",tempValues.getName());
    	b.putBoolean("charging",tempValues.getCharging());
    	b.putString("timeAgo", tempValues.getTimeAgo());
    	b.putBoolean("oldTimeFlag", tempValues.getOldTimeFlag());
    	b.putInt("prognosisTime", tempValues.getPrognosisTime());
    	intent.putExtras(b);
    	startActivity(intent);
	}
    
    protected void updateBatteriesList() {
    	// clear list of devices
    	CustomListViewValuesArr.clear();
    	// Clearing first means a failed read leaves an empty list, which is still pushed to the
    	// adapter at the end.
    	String timeAgo = "";
    	try {    		
    		// read local data
    		JSONObject localData = ReadWriteStorage.readFromFile(this);

			Date currentDate = new Date();
    		
    		// read devices
    		JSONArray devicesJson = (JSONArray) localData.get("devices");
    		for(int i = 0; i < devicesJson.length(); i++) {
    			try {
    			JSONObject device = (JSONObject) devicesJson.get(i);    			
    			// The stored date is a string of seconds; appending "000" turns it into
    			// milliseconds, e.g. "1234" becomes 1234000.
    			Date deviceLevelDate = new Date(Long.parseLong((String) device.get("date")+"000"));
    			 
    			timeAgo = new String();
    			
    			// Absolute value, so a timestamp ahead of the device clock is aged like a past
    			// one.
    			long deltaT = Math.abs(currentDate.getTime() - deviceLevelDate.getTime());
    			
    			// Integer division truncates each unit; e.g. deltaT 5,400,000 ms gives 90 minutes,
    			// 1 hour, 0 days, so the hours text is chosen.
    			long minutes = deltaT / 1000 / 60;
    			long hours = minutes / 60;
    			long days = (hours / 24);
    			
    			BatteriesListModel sched = new BatteriesListModel();
    			
    			// Readings under OLD_LEVEL_TIME_DELTA (one day) get relative text; older ones get
    			// the long-ago text and the stale flag.
    			if ( deltaT < Cons.OLD_LEVEL_TIME_DELTA) {
    				if ( days > 0 ) {
    					timeAgo = timeAgo + days + " " + getString(R.string.timeago_days_ago); 
    				} else if ( hours > 0 ) {
    					timeAgo = timeAgo + hours + " " + getString(R.string.timeago_hours_ago);   					
    				} else if ( minutes > 0 ) {
    					timeAgo = timeAgo + minutes + " " + getString(R.string.timeago_minutes_ago);
    				} else {
    					timeAgo = timeAgo + getString(R.string.timeago_just_now);
    				}
    				
    				sched.setOldTimeFlag(false); 				
    			} else {
    				timeAgo = timeAgo + getString(R.string.timeago_long_time_ago);
    				sched.setOldTimeFlag(true);
    			}
    			
    			int level = Integer.parseInt((String)device.get("level"));
    			
    			sched.setName((String) device.get("title"));
    			sched.setLevel(level);		
    			// Any non-zero "charging" value counts as charging.
    			sched.setCharging(Integer.parseInt((String) device.get("charging")) == 0 ? false : true);
    			sched.setTimeAgo(timeAgo);
    			// Stored as read; DeviceActivity later divides it by 3600 to show hours.
    			sched.setPrognosisTime(Integer.parseInt((String) device.get("ptime")));
    			
    			CustomListViewValuesArr.add( sched );
    			
    			// Re-sorted after each add using BatteriesListModel.compareTo, so fresh readings
    			// come first and lower levels lead within each group.
    			Collections.sort(CustomListViewValuesArr, new Comparator() {
					public int compare(Object e1, Object e2) {
	    				return ((BatteriesListModel) e1).compareTo((BatteriesListModel) e2); 
					}
    			});    			
    			
    			} catch (Exception e) {} // an entry that can't be read is left out, the others stay
    		}
    		
    		
    	} catch (Exception e) {}
    	
		// Runs even when reading failed, so the view always matches the cleared or refilled list.
		adapter.notifyDataSetChanged();
		
    }

	// changes server timestamp to DATE object
	public static Date getDateCurrentTimeZone(long timestamp) {
	    // Multiplies the seconds by 1000, then adds the default zone's offset at that instant;
	    // e.g. 10 with a one-hour offset gives 10,000 + 3,600,000 ms. Any exception returns null.
	    try{
	    	Calendar calendar = Calendar.getInstance();	    	
	    	calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
	    	TimeZone tz = TimeZone.getDefault();
	    	calendar.setTimeInMillis(timestamp * 1000);
	    	calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
	    	return calendar.getTime();
	    }catch (Exception e) {
	    }
	    return null;
	}
	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.batteries, menu);
        return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	       case R.id.action_settings:
	        	Intent settingsIntent = new Intent(this, SettingsActivity.class);
	        	startActivity(settingsIntent);
	            break;
	       case R.id.action_exit:
	        	Intent exitIntent = new Intent(this, ExitActivity.class);
	        	this.startActivity(exitIntent);
	            break;
	        default:
	            break;
	    }
	
	    return true;
	}
    

    @Override
    protected void onPause(){
        super.onPause();
        // Pairs with the registration in onResume, so no updates are handled while paused.
        if (dataUpdateReceiver != null) {
        	unregisterReceiver(dataUpdateReceiver);
        }
    }


    @Override
	protected void onResume() {
        super.onResume();
        
        // Created once and reused on every later resume.
        if (dataUpdateReceiver == null) dataUpdateReceiver = new DataUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter("my_custom_intent.LOCAL_DATA_UPDATED");
        registerReceiver(dataUpdateReceiver, intentFilter);
        
        // Re-read on every resume, since the stored data may have changed while the screen was
        // hidden.
        updateBatteriesList();
        clearNotifications();
	}
	
	
	protected void clearNotifications() {
		// Sends a clear request carrying this package name and MyService.m_notificationId, then
		// cancels the same id in the local NotificationManager.
		Intent clearingIntent = new Intent("com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM");
		clearingIntent.putExtra("NOTIFICATION_PACKAGE_NAME", "com.FenraNia");
		clearingIntent.putExtra("NOTIFICATION_ID", MyService.m_notificationId);
		this.sendBroadcast(clearingIntent);
		
	    NotificationManager mNotificationManager;
	    mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	    mNotificationManager.cancel(MyService.m_notificationId);
	}
	
	private DataUpdateReceiver dataUpdateReceiver;

	private class DataUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same action string as the filter registered in onResume.
			if (intent.getAction().equals("my_custom_intent.LOCAL_DATA_UPDATED")) {
				updateBatteriesList();
			}
		}
	}
	

	protected void updateLastAppRunDate() {
		
		JSONObject localData = ReadWriteStorage.readFromFile(this);
		Date date = new Date();
		try {
			// Stores whole seconds as a string, e.g. 1234567 ms becomes "1234", the same
			// seconds-as-string form the device dates use.
			localData.put("lastAppRun", Long.toString(date.getTime()/1000));
		} catch (Exception e) {}
		// The whole object read above is written back, so the other stored keys are kept.
		ReadWriteStorage.writeToFile(localData, this);
		
	}

}
