/*
 * Holds one row of the battery list: device name, level, relative-time text, stale flag, charging
 * state and prognosis time, with defaults until the setters fill them. compareTo gives the order
 * BatteriesActivity sorts rows by.
 */
package com.FenraNia;

public class BatteriesListModel {

	private int _id = 0;
	private String _name = "Def name";
	private int _level = 100;
	private String _timeAgo = "just now";
	/**
	 * True when the reading is older than Cons.OLD_LEVEL_TIME_DELTA.
	 */
	private boolean _oldTimeFlag = false;
	private boolean _charging  = false;
	private int _prognosisTime = 0;
	
	/*********** Set Methods ******************/
	public void setId(int id)
	{
		_id = id;
	}
	
	public void setName(String name)
	{
		_name = name;
	}
	
	public void setLevel(int level)
	{
		_level = level;
	}

	public void setTimeAgo(String time)
	{
		_timeAgo = time;
	}
	
	public void setOldTimeFlag(boolean flag) 
	{
		_oldTimeFlag = flag;
	}
	
	public void setCharging(boolean flag) 
	{
		_charging = flag;
	}
	
	public void setPrognosisTime(int time) 
	{
		_prognosisTime = time;
	}
	
	/*********** Get Methods ****************/
	public int getId()
	{
		return _id ;
	}
	
	public String getName()
	{
		return _name ;
	}
	
	public int getLevel()
	{
		return _level;
	}
	
	public String getTimeAgo() 
	{
		return _timeAgo ;
	}
	
	public boolean getOldTimeFlag() 
	{
		return _oldTimeFlag;
	}
	
	public boolean getCharging() 
	{
		return _charging;
	}
	
	public int getPrognosisTime()
	{
		return _prognosisTime;
	}
	
	/**
	 * Fresh rows (flag false) come before stale ones; with equal flags, lower levels come first,
	 * e.g. 20 against 80 returns -60.
	 */
	public int compareTo(BatteriesListModel data){

		if (this.getOldTimeFlag() == data.getOldTimeFlag()) {
			return this.getLevel() - data.getLevel();
		} else {
			if (this.getOldTimeFlag()) {
				return 1;
			} else {
				return -1;
			}
		}
	
	}	
	
	
	
}
