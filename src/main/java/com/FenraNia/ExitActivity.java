/*
 * Offers two ways out. Closing only opens LoginActivity with a myUserAction extra. Stopping sends
 * an exit call to the server, deletes the stored data, stops MyService and returns to
 * LoginActivity. The server call runs in UserExitTask on a background thread, using credentials
 * copied out of storage before the file is dropped.
 */
package com.FenraNia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import org.json.JSONObject;

public class ExitActivity extends Activity {

	/**
	 * Set in onCreate and used for storage access in the click handler.
	 */
	private static Context mContext;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        mContext = this;
		
        findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
        
    }

    public void onClickClose(View view) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("myUserAction", "userCloseApp");
		this.startActivity(intent);
    }

    public void onClickStopAndExit(View view) {
    	// Empty defaults; if reading stops at a missing key, that entry and all later ones stay
    	// empty.
    	String[] auth = {"","",""};
		try {    		
		    JSONObject localData = ReadWriteStorage.readFromFile(mContext);
		    auth[0] = (String)localData.get("groupId");
		    auth[1] = (String)localData.get("password");
		    auth[2] = (String)localData.get("deviceId");
		} catch (Exception e) {}
		
		UserExitTask exitTask = new UserExitTask();
		// execute returns at once, and the credentials are already copied into auth, so dropping
		// the file next does not affect the call.
		exitTask.execute(auth);  

	    ReadWriteStorage.dropFile(mContext);
	    
		Intent stopIntent = new Intent(this, MyService.class);
		stopService(stopIntent);

		startActivity(new Intent(this, LoginActivity.class));
		// Removes this screen so the back button does not return to it.
		finish();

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

    
	public class UserExitTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
	
			try {

				// auth params
				JSONObject auth = new JSONObject();
				auth.put("groupId", params[0]);
				auth.put("password", params[1]);
				auth.put("deviceId", params[2]);
			    
				JSONRPCClient call = new JSONRPCClient();
				call.setMethod("exit");
				call.addParam("auth", auth);
				
			    call.connect();
			    
			} catch (Exception e) {}
		    
			return null;
		    
		}

	
	}


}
