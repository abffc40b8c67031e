package com.renrono.sms.secure;

/**
 * A number of the network with its contact name.
 */
public class Contacts {
	public String Number, Name;

	public Contacts(String Number, String Name) {
		this.Number = Number;
		this.Name = Name;
	}
}
