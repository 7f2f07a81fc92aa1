/*
 * Keeps the app's local data as one UTF-8 JSON object in a private file, which is read whole and
 * rewritten whole. It also finds this device's entry in the object's devices array.
 */
package com.FenraNia;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Local data of the app: one JSON file in the app's private files.
 */
public class ReadWriteStorage {

	private static final String FILE_NAME = "localData.json";

	public static JSONObject readFromFile(Context context) {
		try {
			FileInputStream in = context.openFileInput(FILE_NAME);
			// The channel size sizes the buffer, so readFully reads the whole file in one go.
			byte[] bytes = new byte[(int) in.getChannel().size()];
			new DataInputStream(in).readFully(bytes);
			in.close();
			return new JSONObject(new String(bytes, "UTF-8"));
		} catch (Exception e) {
			// Any failure, such as a missing file or unparsable text, yields an empty object
			// instead of an exception.
			return new JSONObject();
		}
	}

	public static void writeToFile(JSONObject localData, Context context) {
		try {
			// MODE_PRIVATE replaces the file's earlier content rather than appending to it.
			FileOutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			out.write(localData.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			// Write failures are only logged; the caller is not told.
			e.printStackTrace();
		}
	}

	public static void dropFile(Context context) {
		context.deleteFile(FILE_NAME);
	}

	public static boolean settingsFileExists(Context context) {
		return new File(context.getFilesDir(), FILE_NAME).exists();
	}

	// this (initiator) device's entry in "devices", or null
	public static JSONObject getInitiatorFromLocalData(JSONObject localData) {
		JSONArray devices = localData.optJSONArray("devices");
		String deviceId = localData.optString("deviceId");
		// A missing devices array skips the loop and gives null, as does an array with no entry
		// matching deviceId.
		for (int i = 0; devices != null && i < devices.length(); i++) {
			JSONObject device = devices.optJSONObject(i);
			if (device != null && deviceId.equals(device.optString("deviceId"))) {
				return device;
			}
		}
		return null;
	}
}
