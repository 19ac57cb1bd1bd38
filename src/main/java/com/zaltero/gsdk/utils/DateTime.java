/*
 * Holds a calendar date, a time of day and a time zone offset as separate short fields, each with
 * its own getter and setter. No value is checked against a range or against the other fields, so
 * whatever the caller passes is stored as given.
 */
package com.zaltero.gsdk.utils;

public class DateTime
{
	/**
	 * Sets each date and time field to the values below; the time zone fields keep their
	 * initializers of zero.
	 */
	public DateTime()
	{
		mYear = 1970;
		mMonth = 1;
		mDay = 1;
		mHour = 0;
		mMinute = 0;
		mSecond = 0;
		mMilliseconds = 0;
	}
	
	public DateTime(short year, short month, short day, short hour, short minute, short second, short miliseconds)
	{
		mYear = year;
		mMonth = month;
		mDay = day;
		mHour = hour;
		mMinute = minute;
		mSecond = second;
		mMilliseconds = miliseconds;
	}
	
	public void setYear( short year )
	{
		mYear = year;
	}
	
	public void setMonth( short month )
	{
		mMonth = month;
	}
	
	public void setDay( short day )
	{
		mDay = day;
	}
	
	public void setHour( short hour )
	{
		mHour = hour;
	}
	
	public void setMinute( short minute )
	{
		mMinute = minute;
	}
	
	public void setSecond( short second )
	{
		mSecond = second;
	}
	
	public void setMilliseconds( short miliseconds )
	{
		mMilliseconds = miliseconds;
	}
	
	public short getYear()
	{
		return mYear;
	}
	
	public short getMonth()
	{
		return mMonth;
	}

	public short getDay()
	{
		return mDay;
	}
	
	public short getHour()
	{
		return mHour;
	}
	
	public short getMinute()
	{
		return mMinute;
	}
	
	public short getSecond()
	{
		return mSecond;
	}
	
	public short getMilliseconds()
	{
		return mMilliseconds;
	}
	
	/**
	 * Neither constructor sets the time zone, so the hour and minute offsets stay zero until these
	 * setters are called.
	 */
	public void setTimeZoneHour( short tzHour )
	{
		mTzHour = tzHour;
	}
	
	public short getTimeZoneHour()
	{
		return mTzHour;
	}
	
	public void setTimeZoneMinute( short tzMinute )
	{
		mTzMinute = tzMinute;
	}
	
	public short getTimeZoneMinute()
	{
		return mTzMinute;
	}
	
	private short mYear;
	private short mMonth;
	private short mDay;
	private short mHour;
	private short mMinute;
	private short mSecond;
	private short mMilliseconds;
	private short mTzHour = 0;
	private short mTzMinute = 0;
	
}
