/*
 * Shows and sends the message thread for one phone number, using static state that
 * DiscussArrayAdapter also reads. The number and its conversation summary come from the static
 * Current_Number and QB_current. onCreate stores the list view, the context and this instance in
 * statics, then calls Refresh_Conv_Screen_Messages. That method rebuilds the list from stored
 * records and decrypts each one with SmsReceiver.Current_Pass. Sending goes through
 * Onclick.Send_Message and is followed by a refresh. The adapter's long press reaches Delete_dlg
 * through myobj to delete or forward a message.
 */
package com.renrono.sms.secure.bubbles;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrono.sms.secure.Bus.Conversations;
import com.renrono.sms.secure.Bus.Conversations_D;
import com.renrono.sms.secure.MainActivity;
import com.renrono.sms.secure.Onclick;
import com.renrono.sms.secure.R;
import com.renrono.sms.secure.SendSMS;
import com.renrono.sms.secure.SmsReceiver;
import com.renrono.sms.secure.Tap;

import java.util.List;

public class BlueActivity extends Activity {

	static List<Conversations> CONV;

	/**
	 * Scroll snapshot: index is the last visible position and top is the first child's pixel
	 * offset, which is zero when no row is laid out.
	 */
	public static int index = 0;
	public static int top;
	public static String Current_Number = "";
	/**
	 * Summary row for the open thread. Its Count is lowered and saved whenever a message is
	 * removed here or in the adapter.
	 */
	public static Conversations QB_current;
	/**
	 * Set in onCreate. Refresh_Conv_Screen_Messages and the adapter read these statics, so they
	 * may only run after onCreate has set them.
	 */
	public static BlueActivity myobj;
	public static Context context = null;

	private static DiscussArrayAdapter adapter;

	private static EditText editText1;

	public static ListView lv;

	ImageButton send;
	TextView cover;
	ImageView call;
	static Dialog About_dlg;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss);

		// The custom header, the number label and the call icon are set up only in this branch, so
		// cover and call stay null on older versions.
		if (Build.VERSION.SDK_INT > 11) {

			LayoutInflater inflator = (LayoutInflater) getActionBar()
					.getThemedContext().getSystemService(
							LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(R.layout.actionbar_custom_sms, null);

			ActionBar actionBar = getActionBar();
			// The mask covers home, up, title and custom, but only custom is in the value, so the
			// other three are switched off.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_HOME
					| ActionBar.DISPLAY_HOME_AS_UP
					| ActionBar.DISPLAY_SHOW_TITLE
					| ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(v,
					new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
							ActionBar.LayoutParams.MATCH_PARENT));

			cover = (TextView) findViewById(R.id.Row_cover_message);
			call = (ImageView) findViewById(R.id.Heading);

			call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + Current_Number));
					startActivity(callIntent);
				}
			});
			cover.setText(Current_Number);
		}

		context = getApplicationContext();
		myobj = this;

		lv = (ListView) findViewById(R.id.list_contacts);
		send = (ImageButton) findViewById(R.id.send);
		editText1 = (EditText) findViewById(R.id.Message);

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a completely empty field is rejected; text made only of spaces is still
				// sent.
				if (editText1.getText().toString().equals("")) {
					Toast.makeText(context, "Please type message first",
							Toast.LENGTH_SHORT).show();
				} else {
					MediaPlayer mp3 = MediaPlayer.create(BlueActivity.this,
							R.raw.send);
					mp3.start();
					mp3.setLooping(false);
					// Each send creates a new player, and this listener releases it once the sound
					// ends.
					mp3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) { mp.release(); }
					});

					hide_keyboard("send");

					index = lv.getLastVisiblePosition();
					View v1 = lv.getChildAt(0);
					top = (v1 == null) ? 0 : v1.getTop();

					Onclick.Send_Message(Current_Number, editText1.getText()
							.toString());
					editText1.setText("");

					Refresh_Conv_Screen_Messages();
				}
			}

		});
		hide_keyboard("main");
		Refresh_Conv_Screen_Messages();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// The main list's first visible position and offset are saved to MainActivity's static
		// index and top before MainActivity is started again.
		MainActivity.index = MainActivity.listView.getFirstVisiblePosition();
		View v = MainActivity.listView.getChildAt(0);
		MainActivity.top = (v == null) ? 0 : v.getTop();

		Intent Back = new Intent(this, MainActivity.class);
		startActivity(Back);
		finish();
	}

	public static void Refresh_Conv_Screen_Messages() {
		// A new adapter replaces the old one on every refresh, so no rows carry over from the
		// previous load.
		adapter = new DiscussArrayAdapter(context, R.layout.listitem_discuss);
		lv.setAdapter(adapter);
		adapter.clear();
		index = lv.getLastVisiblePosition();
		View v1 = lv.getChildAt(0);
		top = (v1 == null) ? 0 : v1.getTop();
		CONV = Conversations_D.Get_Specific_Record(context, Current_Number);
		// Moves the list to the last loaded record, offset by the pixel top captured above.
		lv.setSelectionFromTop(CONV.size() - 1, top);
		String Local_enc = "";
		for (int i = 0; i < CONV.size(); i++) {
			Conversations item = CONV.get(i);
			// If a record fails to decrypt, the error is shown in a toast and the stored text is
			// displayed as it is, so the loop goes on to the next record.
			try {
				Local_enc = Tap.decrypt_local_messages(
						SmsReceiver.Current_Pass, item.Message_Message);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, e.getMessage(), 100).show();
				Local_enc = item.Message_Message;
			}

			// Sent records become right-hand bubbles (left false) and Inbox records become
			// left-hand ones. A record with any other type is not shown.
			if (item.Message_Type.equals("Sent"))
				adapter.add(new Comment(false, Local_enc,
						item.Message_id, item.Message_Time));// Send
			else if (item.Message_Type.equals("Inbox"))
				adapter.add(new Comment(true, Local_enc, item.Message_id,
						item.Message_Time));// Inbox
		}
	}

	/**
	 * A mode other than send or main does nothing.
	 */
	public void hide_keyboard(String mode) {

		if (mode.equals("send")) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
		} else if (mode.equals("main")) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	public void Delete_dlg(final Comment com1) {
		///// Dialog for selection of Message Options
				final CharSequence[] ITEMS = {"Delete Message","Forward Message"};

				// Creating and Building the Dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Message Options").setIcon(R.drawable.circle_selector).setItems(ITEMS, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int option) 
					{
						if(option==0) // Delete
						{
							// Deleting a message also lowers the thread's Count and saves it, so
							// the summary stays in step with the messages. The store is closed
							// after each call.
							Conversations_D.DeletBookMark_Message(context,com1);
							Conversations_D.close();
							QB_current.Count=QB_current.Count-1;
							Conversations_D.UpdateBookMark(context,QB_current);
							Conversations_D.close();

							Refresh_Conv_Screen_Messages();

							dialog.dismiss();							    
						}
						else if(option==1)
						{
							// Forwarding passes the bubble's displayed text, which is the
							// decrypted form, and then closes this screen.
							Intent i = new Intent(BlueActivity.this, SendSMS.class);
							i.putExtra("Mode", "Forward"); 
							i.putExtra("Message", com1.comment);
							startActivity(i);
							finish();

						}
					}
				});
				
				AlertDialog dialog = builder.create();
						dialog.show();

	}

}
