/*
 * Shows one device's details from the extras BatteriesActivity.onItemClick puts on the launching
 * intent: name, level, charging state, report age and prognosis. The level picks a text color and
 * a battery image; the image's drawable name is built from level, charging and staleness, then
 * looked up by name at run time. The menu button and options menu open the same settings and exit
 * screens as the list.
 */
package com.FenraNia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class DeviceActivity extends Activity {

	private static Context mContext;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.activity_device);
        
		Intent intent = getIntent();
		
		// Name
		TextView name = (TextView)findViewById(R.id.device_name);	
		// append adds to any text the layout already gives the view, so it serves as a label
		// prefix.
		name.append(intent.getStringExtra("name"));
		
		// level text
		int level =intent.getIntExtra("level",0);	
		TextView levelText = (TextView)findViewById(R.id.device_level);
		levelText.append(level + "%");
		
		// level icon & level in text color 
		int textColor = 0xAA00FF00;
		String imagename = "battery_100";
	
		// Checks run in order and the later one overrides, e.g. level 75 keeps battery_100, 45
		// gives battery_50, 10 gives battery_0.
		if ( level < 60 ) {
			textColor = 0xAAEF7E22;
			imagename = "battery_50";
		}
	
		if ( level < 20 ) {
			textColor = 0xAAFF0000;
			imagename = "battery_0";
		}
	
		// Suffixes stack in a fixed order, e.g. level 10, charging and stale gives
		// "battery_0_plugged_gray"; a drawable of that name must exist.
		if ( intent.getBooleanExtra("charging",false) ) {
			imagename += "_plugged";
			TextView charging_text = (TextView)findViewById(R.id.device_charging);
			charging_text.append(getString(R.string.charging));
		}

		
		if ( intent.getBooleanExtra("oldTimeFlag",false) ) {
			imagename += "_gray";
		}

		levelText.setTextColor(textColor);
		    
    	ImageView img = (ImageView) findViewById(R.id.image);
    	// getIdentifier returns 0 when no drawable has that name.
    	int imgId = getResources().getIdentifier("com.FenraNia:drawable/" + imagename, null, null);
    	img.setImageResource(imgId);
    
		// A prognosis of 0 hides the line; seconds are divided by 3600 with truncation, so 7200
		// shows 2 and 5399 shows 1.
		if ( intent.getIntExtra("prognosisTime",0) != 0 ) {
			TextView prog = (TextView)findViewById(R.id.device_prognosis);
			prog.setTextColor(textColor);
			prog.append(getString(R.string.prognosis_about) + " " +intent.getIntExtra("prognosisTime",0) / 3600+ " " +getString(R.string.prognosis_hours));
		}	
		
		TextView timeagoname = (TextView)findViewById(R.id.device_timeago);
		timeagoname.append(getString(R.string.last_report) + " - " + intent.getStringExtra("timeAgo"));
		
        findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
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
	
}
