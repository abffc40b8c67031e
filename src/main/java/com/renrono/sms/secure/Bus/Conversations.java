package com.renrono.sms.secure.Bus;

/**
 * One row: a conversation (id, Count, Imagepath, Number, State, Time) or a message (the Message_
 * fields).
 */
public class Conversations {
	public int id, Count;
	public String Imagepath, Number, State;
	public long Time;

	public int Message_id;
	public String Message_Number, Message_Message, Message_Type, Message_Time;

	public Conversations() {
	}

	public Conversations(int id, int Count, String Imagepath, String Number, String State, long Time) {
		this.id = id;
		this.Count = Count;
		this.Imagepath = Imagepath;
		this.Number = Number;
		this.State = State;
		this.Time = Time;
	}

	public Conversations(int id, String Number, String Message, String Type, String Time) {
		Message_id = id;
		Message_Number = Number;
		Message_Message = Message;
		Message_Type = Type;
		Message_Time = Time;
	}
}
