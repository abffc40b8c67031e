/*
 * Lists the stored key notifications through NotificationAdapter and offers two confirm dialogs
 * for an item. Apply writes the item's received key as the receiver key for its number. Delete
 * removes the notification and reloads the list. Each database step is followed by
 * Conversations_D.close(), and Back goes to MainActivity.
 */
package com.renrono.sms.secure;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.renrono.sms.secure.Bus.Conversations_D;

/**
 * Received network keys, each to apply as the receiver key of its number or to delete.
 */
public class Notifications_NK extends ListActivity {
	/**
	 * Set in onCreate to the latest instance so that other code can reach the open screen; it is
	 * not cleared when the activity ends.
	 */
	public static Notifications_NK myobj = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myobj = this;
		Refresh();
	}

	/**
	 * Reloads every notification from the database on each call and replaces the adapter rather
	 * than updating it.
	 */
	void Refresh() {
		setListAdapter(new NotificationAdapter(this, Conversations_D.Load_Settings_Notifications(this)));
		Conversations_D.close();
	}

	public void Apply_dlg(final Settings_Notifications item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Use the network key received from " + item.Number + "?")
				.setTitle("Apply Network Key").setIcon(R.drawable.circle_selector);
		builder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Applying leaves the notification in the list; only Delete removes it and
				// refreshes.
				Conversations_D.UpdateNetworkKey(Notifications_NK.this, item.receiver, item.Number, "receiver");
				Conversations_D.close();
				Toast.makeText(Notifications_NK.this, "Network Key Updated", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.create().show();
	}

	public void Delete_dlg(final Settings_Notifications item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Delete the network key received from " + item.Number + "?")
				.setTitle("Delete Network Key").setIcon(R.drawable.circle_selector);
		builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Conversations_D.Delete_Notifications(Notifications_NK.this, item);
				Conversations_D.close();
				Refresh();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		// super finishes this activity, and starting MainActivity afterwards makes Back land on
		// the home screen.
		super.onBackPressed();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
