package com.FenraNia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

/**
 * Акртивность для установки настроек устройства
 * 
 * В данный момент используется только для задания названия устройства
 * 
 *
 */

public class SettingsActivity extends Activity {
	private EditText mDeviceTitleView; //виджет для задания названия устройства 
	private static Context mContext; //контекст текущей активности

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		mContext=this;
		//инициализация актуальными значениями пока что только для названия устройства
		JSONObject localData=ReadWriteStorage.readFromFile(this);
		JSONObject device=ReadWriteStorage.getInitiatorFromLocalData(localData);
		mDeviceTitleView=(EditText)findViewById(R.id.device_title);
		try {
			// If there is no stored device, or its title is missing or not a String, the exception
			// is ignored and the field keeps its layout default.
			mDeviceTitleView.setText((String) device.get("title"));
		} catch (Exception e) {

		}
		findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
	}

	/**
	 * обработчик нажатия сохранить
	 * @param v - указатель на виджет, по которому было произведено нажатие
	 */
	public void onClickSave(View v){
		//получаем новое значение назания устройства
		String title=mDeviceTitleView.getText().toString();
		// The file is read again instead of reusing the onCreate copy, so the new title is merged
		// into whatever is stored now.
		JSONObject localData=ReadWriteStorage.readFromFile(this);
		// If the title cannot be set, the exception is ignored and the data read above is still
		// written back unchanged.
		try {
			//сохраняем
			ReadWriteStorage.getInitiatorFromLocalData(localData).put("title", title);
		} catch (Exception e) {

		}
		//пишем локальные данные в файл
		ReadWriteStorage.writeToFile(localData, this);
		//переходим к списку трекайнутыз устройств
		Intent intent=new Intent(this, BatteriesActivity.class);
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.batteries, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		//настройки
		case R.id.action_settings:{
			// Opens a new settings screen on top of this one.
			Intent loginIntent=new Intent(SettingsActivity.this, SettingsActivity.class);
			startActivity(loginIntent);
			break;
		}

		//выход
		case R.id.action_exit:{
			Intent exitIntent=new Intent(SettingsActivity.this, ExitActivity.class);
			startActivity(exitIntent);
			break;
		}
		}
		// Reports every item as handled, including ones not matched above.
		return true;
	}
}
