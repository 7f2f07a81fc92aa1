/*
 * Shared constants for the server connection, logging and battery timing, plus hashSalt, which
 * appends HASH_SALT to a password and returns the MD5 digest as hex.
 */
package com.FenraNia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Cons {

	// API url
	public static final String API_URL =  "https://api.example/jsonrpc";

	// phrase for salt hashing password 
	public static final String HASH_SALT = "<HASH_SALT>"; 

	public static final boolean ENABLE_DEBUG = true;
	public static final String TAG = "MYAPP";
	
	public static final int HTTP_CONNECTION_TIMEOUT = 100000;
	public static final int HTTP_SOCKET_TIMEOUT = 100000;
	
	/**
	 * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000; BatteriesActivity marks readings
	 * older than this as stale.
	 */
	public static final int OLD_LEVEL_TIME_DELTA = 24 * 60 * 60 * 1000;
	
	public static final int BATTERY_LEVEL_ALARM_LEVEL = 20; // %
	public static final int BATTERY_LEVEL_ALARM_LEVEL_FREQUENCY = 5; // win % of alarm level
	
	public static final int STOP_SEND_DATA_TO_SERVER_TIME_DELTA = 889032704;
	
    /**
     * Generates a salted password hash 
     * 
     * @param  password		plain raw string password
     * @return				hashed and salted plain password
     */		
	public static String hashSalt(String password) {
		
		// The salt goes after the password, so the same password and salt always give the same
		// hash.
		String truePassword = password + HASH_SALT;
		
		try
		{
			String hashString = "";
       
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(truePassword.getBytes());
			byte messageDigest[] = md.digest();
		
			StringBuffer hexString = new StringBuffer();
			for (int i=0; i<messageDigest.length; i++)
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			hashString = hexString.toString();           
			return hashString;
		}
		catch (NoSuchAlgorithmException ex)
		{
			ex.printStackTrace();
		}
		// Reached only when MD5 is unavailable; callers get an empty string instead of an
		// exception.
		return "";
        
	}
	
	
}
