/*
 * Holds one chat bubble: the side it sits on, its displayed text, its record id and its time.
 */
package com.renrono.sms.secure.bubbles;

public class Comment {
	
	public boolean left;
	public String comment;
	public int id;
	public String Time;
		
	public Comment(boolean left, String comment,int ID,String time) {
		super();
		this.left = left;
		this.comment = comment;
		this.id=ID;
		this.Time=time;
	}
	public Comment() 
	{
		
	}
}
