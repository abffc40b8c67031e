/*
 * Builds each home-screen row from a list of conversations. For a row, getView first calls
 * getLast_message. That method reads the number's stored records, decrypts the last one and sets
 * the static date that the row's date text is then cut from. getView then resolves a contact name
 * to choose the label and image, and colours the row by its read state. A row click marks the item
 * read, copies it into the shared static QB, saves it through Conversations_D and opens
 * BlueActivity, while long clicks and image clicks go to MainActivity.myobj's dialogs.
 */
package com.renrono.sms.secure;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrono.sms.secure.Bus.Conversations;
import com.renrono.sms.secure.Bus.Conversations_D;
import com.renrono.sms.secure.bubbles.BlueActivity;

import java.util.List;

public class HomeScreenadbt extends BaseAdapter {

	/**
	 * Overwritten by each constructor, so it holds the activity of the latest adapter;
	 * MainActivity.Refresh_Conv_Screen reuses it when no home screen is open.
	 */
	public static Activity context = null;
	List<Conversations> items = null;
	static List<Conversations> CONV = null;
	/**
	 * Replaced by a new object at each getView call, so a row click fills the object made by the
	 * most recent getView, which BlueActivity then receives.
	 */
	public static Conversations QB = null;
	public static String date = "";
	LayoutInflater mInflater;
	String Name = null;
	int POS;

	public HomeScreenadbt(Activity context, List<Conversations> items) {
		super();
		HomeScreenadbt.context = context;
		this.items = items;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		View vi = null;
		try
		{
		QB = new Conversations();
		POS = position;
		final Conversations item = items.get(position);
		vi = v;
		// A recycled row view is reused; a new one is inflated only when none is given.
		if (vi == null)
			vi = mInflater.inflate(R.layout.custom_row_temp, parent, false);
		ImageView ContactImage = (ImageView) vi.findViewById(R.id.Row_Image);
		TextView Text1 = (TextView) vi.findViewById(R.id.Row_number);
		Text1.setTextSize(15);
		TextView cover_message = (TextView) vi.findViewById(R.id.Row_cover_message);
		TextView cover_date = (TextView) vi.findViewById(R.id.Row_date);
		ImageView notify = (ImageView) vi.findViewById(R.id.Row_notify);

		// Must run before the date text below is set, since it writes the static date as a side
		// effect.
		String m = getLast_message(item.Number);
		cover_message.setText(m);


		// Shows what follows the first space of date: "d t" shows "t". With no space, the whole
		// date is shown, and with no records nothing.
		cover_date.setText(date.substring(date.indexOf(" ") + 1));


		Name = getContactName(context, item.Number);

		if (Name == null) {
			Text1.setText(item.Number);
			ContactImage
			.setImageResource(R.drawable.contact_unknown);
		} else {
			Text1.setText(Name);
			ContactImage
			.setImageResource(R.drawable.contact_known);
		}

		// Only the exact string "READ" counts as read; a null State counts as unread.
		if ("READ".equals(item.State)) {
			Text1.setTextColor(Color.BLACK);
			notify.setVisibility(View.INVISIBLE);
		} else {
			Text1.setTextColor(Color.LTGRAY);
			notify.setVisibility(View.VISIBLE);
		}

		// Returning true consumes the long press, so the plain click listener does not also run.
		vi.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				MainActivity.myobj.Delete_dlg(item);
				return true;
			}
		});
		vi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Changing the list item itself makes the row show as read on its next redraw.
				item.State = "READ";
				HomeScreenadbt.QB.id = item.id;
				HomeScreenadbt.QB.Count = item.Count;
				HomeScreenadbt.QB.Number = item.Number;
				HomeScreenadbt.QB.State = item.State;
				HomeScreenadbt.QB.Imagepath = item.Imagepath;
				HomeScreenadbt.QB.Time = item.Time;
				Conversations_D.UpdateBookMark(context, QB);
				Conversations_D.close();

				// BlueActivity reads these static fields, so they are set before it is started;
				// the adapter's activity and the home screen are then finished.
				BlueActivity.Current_Number = item.Number;
				BlueActivity.QB_current = QB;
				Intent bubbles = new Intent(context, BlueActivity.class);
				context.startActivity(bubbles);
					context.finish();
				MainActivity.myobj.finish();

			}
		});
		TextView Text2 = (TextView) vi.findViewById(R.id.Row_count);
		// A count of 3 shows as "(3)".
		Text2.setText("(" + String.valueOf(item.Count) + ")");
		Text2.setTextColor(Color.BLACK);
			ContactImage
		.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainActivity.myobj.Call_dlg(item);
				}
			});
		}
	catch (Exception ex)
	{
		}
	return vi;
	}

	/**
	 * Looks the number up through the contacts phone-lookup filter URI and returns the display
	 * name of the first match; no match, a null cursor or any exception gives null.
	 */
	public static String getContactName(Context context, String phoneNumber) {
		String myContact = null;
		try
		{
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { PhoneLookup.DISPLAY_NAME,
				PhoneLookup._ID };
		Uri u = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		Cursor c = cr.query(u, projection, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				myContact = (c.getString(c
						.getColumnIndex(PhoneLookup.DISPLAY_NAME)));
			}
			c.close();
		}
		return myContact;
	}
	catch(Exception ex)
	{
		return null;
	}
	}




	/**
	 * Returns the decrypted text of the last record for this number and sets date to that record's
	 * time. With no records it returns the placeholder, and date is empty.
	 */
	public String getLast_message(String Number)
	{
		String Message = "'Empty Message'";
		date = "";
		CONV = Conversations_D
				.Get_Specific_Record(context, Number);
		// Each pass overwrites Message and date, so the last record wins: with three records, both
		// come from the third.
		for (int i = 0; i < CONV.size(); i++) {
			Conversations item = CONV.get(i);
			Message = item.Message_Message;

			try {
				Message = Tap.decrypt_local_messages(SmsReceiver.Current_Pass, Message);

			} catch (Exception e) {

				// If decryption throws, Message keeps the stored undecrypted text and the error
				// text is shown as a toast.
				e.printStackTrace();
				Toast.makeText(context, e.getMessage(), 100).show();
			}

			date = item.Message_Time.trim();

		}
		// Decrypted text that is blank, such as "  ", is replaced by the placeholder.
		if (Message.trim().equals("")) {
			Message = "'Empty Message'";
		}
		return Message;
	}

}
