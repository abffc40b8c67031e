/*
 * Lists every phone-contact number, sorted by display name, as a row of name over number. Tapping
 * a row puts that row's number into SendSMS.number, starts SendSMS and closes this list. The
 * numbers list is filled in the same loop and order as the shown rows, so one list position
 * indexes both.
 */
package com.renrono.sms.secure;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts with their numbers; a tap hands the number to SendSMS and opens it.
 */
public class All_contacts extends ListActivity {
	/**
	 * Parallel to the adapter rows: entry i is the number shown in row i.
	 */
	List<String> numbers = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> rows = new ArrayList<String>();
		Cursor c = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		// A null cursor leaves both lists empty, and the list shows no rows.
		if (c != null) {
			while (c.moveToNext()) {
				rows.add(c.getString(0) + "\n" + c.getString(1));
				numbers.add(c.getString(1));
			}
			c.close();
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The chosen number goes to SendSMS through this static field; the Intent carries no
		// extra.
		SendSMS.number = numbers.get(position);
		startActivity(new Intent(this, SendSMS.class));
		finish();
	}
}
