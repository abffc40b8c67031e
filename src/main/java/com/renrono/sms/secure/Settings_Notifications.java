/*
 * Plain data holder for a network-key record: an id, sender and receiver key strings, a phone
 * number and a time; the no-argument constructor uses empty strings and zeros.
 */
package com.renrono.sms.secure;

public class Settings_Notifications
{
	public int id = 0;
	public String sender, receiver, Number;
	public long Time;
	
	public Settings_Notifications(int id, String Net_Key_sender, String Net_Key_receiver, String Number, long time)
	{
		this.id 		= id;
		sender			= Net_Key_sender;
		receiver		= Net_Key_receiver;
		this.Number 	= Number;
		this.Time		= time;
	}
	
	public Settings_Notifications()
	{
		this.id 		= 0;
		sender			= "";
		receiver		= "";
		Number 			= "";
		this.Time		= 0L;
	}
}
