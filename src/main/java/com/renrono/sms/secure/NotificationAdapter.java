/*
 * Builds rows for a list of per-number notification settings, each showing the number, the
 * matching contact name, and apply and delete buttons. The buttons pass the row's item to
 * Notifications_NK.myobj's Apply_dlg and Delete_dlg. Names come from a phone lookup in the
 * contacts provider. The static context is overwritten by each new adapter.
 */
package com.renrono.sms.secure;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {

	public static Activity context = null;
	List<Settings_Notifications> items = null;
	static List<Settings_Notifications> CONV = null;
	public static Settings_Notifications QB = null;
	public static String date = "";
	LayoutInflater mInflater;
	String Name = null;
	int POS;

	public NotificationAdapter(Activity context, List<Settings_Notifications> items) {
		super();
		NotificationAdapter.context = context;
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
		QB = new Settings_Notifications();
		POS = position;
		final Settings_Notifications item = items.get(position);
		vi = v;
		// A recycled row is reused; only a missing one is inflated.
		if (vi == null)
			vi = mInflater.inflate(R.layout.row_notifications, parent, false);
		
		ImageButton Apply = (ImageButton)vi.findViewById(R.id.imageButton_apply);
		ImageButton Delete = (ImageButton)vi.findViewById(R.id.imageButton_remove);
		
		TextView NameTV = (TextView) vi.findViewById(R.id.NK_text_name);
		TextView NumberTV = (TextView) vi.findViewById(R.id.NK_text_number);


		NumberTV.setText(item.Number);
		
		String name = "";
		
		try {
			name= getContactName(context,
					item.Number);
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), 100).show();
		}


		// A null name, from no match or a failed lookup, shows as "Unknown Contact".
		if (name == null) {
			NameTV.setText("Unknown Contact");
		
		} else {
			NameTV.setText(name);
			
		}


		// The listeners are set again on each recycled view, so they always hold the item of the
		// row's current position.
		Apply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Notifications_NK.myobj.Apply_dlg(item);
			}
		});
		
		Delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Notifications_NK.myobj.Delete_dlg(item);
			}
		});
		
		
		}
	catch (Exception ex)
	{
		}
	return vi;
	}

	/**
	 * Takes the display name of the first contact matched by the phone-lookup filter URI for the
	 * encoded number; no match, a null cursor or any exception gives null.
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
			// The cursor is closed whether or not a row matched.
			c.close();
		}
		return myContact;
	}
	catch(Exception ex)
	{
		return null;
	}
	}
}
