/*
 * Shows each entry of Settings.contact_entries as a checkable row of name over number. The send
 * button collects the numbers of the checked rows, in list order, and passes them to
 * BroadcastNetwork.Send_Network_Key. With nothing checked it shows a toast and stays open;
 * otherwise it confirms with a toast and closes.
 */
package com.renrono.sms.secure;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists Settings.contact_entries to choose from and sends the network key to the chosen numbers.
 */
public class Contacts_Selection extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_selection);
		List<String> rows = new ArrayList<String>();
		for (Contacts contact : Settings.contact_entries)
			rows.add(contact.Name + "\n" + contact.Number);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows));

		findViewById(R.id.send_selected).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> numbers = new ArrayList<String>();
				SparseBooleanArray checked = getListView().getCheckedItemPositions();
				// Position i matches contact_entries index i, because the adapter was built from
				// the same list in the same order; a position that was never checked reads false.
				for (int i = 0; i < Settings.contact_entries.size(); i++)
					if (checked.get(i))
						numbers.add(Settings.contact_entries.get(i).Number);
				if (numbers.isEmpty()) {
					Toast.makeText(Contacts_Selection.this, "Please select a contact first", Toast.LENGTH_SHORT).show();
					return;
				}
				BroadcastNetwork.Send_Network_Key(numbers.toArray(new String[0]));
				Toast.makeText(Contacts_Selection.this, "Network Key Sent", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
