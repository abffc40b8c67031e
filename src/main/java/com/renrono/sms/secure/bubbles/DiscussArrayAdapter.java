/*
 * Turns Comment objects into chat bubbles for BlueActivity's list and handles taps on the
 * network-key notices that appear in a thread. Rows come from the adapter's own Messages list,
 * which add fills. getView binds the text, time and side, and wires a long press to
 * BlueActivity.myobj.Delete_dlg. For three exact notice texts, a tap opens a dialog. These dialogs
 * share the same last steps: the notice record is deleted, BlueActivity.QB_current.Count is
 * lowered and saved, and the screen is rebuilt with Refresh_Conv_Screen_Messages. The adapter
 * needs BlueActivity's statics to be set first.
 */
package com.renrono.sms.secure.bubbles;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrono.sms.secure.BroadcastNetwork;
import com.renrono.sms.secure.Bus.Conversations_D;
import com.renrono.sms.secure.Crc;
import com.renrono.sms.secure.Onclick;
import com.renrono.sms.secure.R;
import com.renrono.sms.secure.Settings_Notifications;
import com.renrono.sms.secure.Tap;

import java.util.ArrayList;
import java.util.List;

public class DiscussArrayAdapter extends ArrayAdapter<Comment> {

	Comment COM;
	private Dialog About_dlg;
	/**
	 * Filled only when a received key is applied, from
	 * Conversations_D.Load_Settings_Notifications.
	 */
	List<Settings_Notifications> sett_not_obj;
	
	/**
	 * Reassigned on every getView call, so they point at the views of whichever row was bound
	 * last.
	 */
	private TextView Message,Time,Text;
	/**
	 * getCount and getItem read only this list, so this list decides what the view shows. add is
	 * the only method that keeps it in step with the superclass storage.
	 */
	private List<Comment> Messages = new ArrayList<Comment>();
	private LinearLayout wrapper;

	public DiscussArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public void add(Comment object) {
		Messages.add(object);
		super.add(object);
	}

	@Override
	public int getCount() {
		return this.Messages.size();
	}

	@Override
	public Comment getItem(int index) {
		return this.Messages.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        
		View row = convertView;
		final int POS=position;
		// A recycled row is reused as it is; a new row is inflated only when none is offered.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.listitem_discuss, parent, false);
			
			
		}
		
		
		
		// Listeners are attached again on every bind, and POS captures this call's position, so a
		// recycled row acts on its new item.
		row.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				COM=getItem(POS);
				// Requires BlueActivity.myobj to be the screen currently shown, because the
				// options dialog opens on it.
				BlueActivity.myobj.Delete_dlg(COM);
				return true;
			}
		});
		
	
		
		wrapper = (LinearLayout) row.findViewById(R.id.wrapper);

		final Comment coment = getItem(position);
		
		Message = (TextView) row.findViewById(R.id.comment);
		Time=(TextView) row.findViewById(R.id.time);
		Text=(TextView) row.findViewById(R.id.text_hint);
		// The one-argument setTextSize takes a size in scaled pixels.
		Message.setTextSize(15);
		Message.setText(coment.comment);
		Message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				// Notices are recognised by their exact text, newline included, so any change to
				// the stored wording stops the matching dialog from opening.
				if (coment.comment.equals("This user wants to get your network key\nClick here to Respond!")) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							BlueActivity.myobj);
					builder.setMessage("Press Send to share your network key")
							.setTitle("Network Key Notification")
							.setIcon(R.drawable.circle_selector);

					builder.setPositiveButton("Send",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									String[] temp = { BlueActivity.Current_Number };
									// mode is set to auto before the key is sent to the one open
									// number, wrapped in a single-element array.
									BroadcastNetwork.mode = "auto";
									BroadcastNetwork.Send_Network_Key(temp);
									
									Conversations_D.DeletBookMark_Message(getContext(),coment);
									Conversations_D.close();
									
									BlueActivity.QB_current.Count=BlueActivity.QB_current.Count-1;
									Conversations_D.UpdateBookMark(getContext(),BlueActivity.QB_current);
									Conversations_D.close();
									
									BlueActivity.Refresh_Conv_Screen_Messages();
									
									Toast.makeText(
											getContext(),
											" Key Sent",
											100).show();
									dialog.dismiss();

								}
							});

					builder.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									
									// Cancel also deletes the notice, so either button removes it
									// from the thread.
									Conversations_D.DeletBookMark_Message(getContext(),coment);
									Conversations_D.close();
									
									BlueActivity.QB_current.Count=BlueActivity.QB_current.Count-1;
									Conversations_D.UpdateBookMark(getContext(),BlueActivity.QB_current);
									Conversations_D.close();
								
									BlueActivity.Refresh_Conv_Screen_Messages();
									
									dialog.dismiss();

								}
							});

					
					AlertDialog dialog = builder.create();
					dialog.show();
				}
				if (coment.comment
						.equals("Network Key Missmatch...\nClick here to get Network Key of sender")) {
				
					AlertDialog.Builder builder = new AlertDialog.Builder(
							BlueActivity.myobj);
					builder.setMessage("Press Get to request network key")
							.setTitle("Network Key Notification")
							.setIcon(R.drawable.circle_selector);

					builder.setPositiveButton("Get",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									
									SmsManager smsManager = SmsManager.getDefault();
									// Null pending-intent lists mean no sent or delivery callbacks
									// are requested.
									ArrayList<PendingIntent> sentPI = null;
									ArrayList<PendingIntent> deliveredPI = null;
									// The body is the same text that the first branch matches.
									// divideMessage splits it into as many SMS parts as it needs.
									ArrayList<String> parts = smsManager.divideMessage("This user wants to get your network key" + "\n" +
											"Click here to Respond!"
								 );
									smsManager.sendMultipartTextMessage(BlueActivity.Current_Number,
											null, parts, sentPI, deliveredPI);
									
									Toast.makeText(
											getContext(),
											"Request Sent",
											Toast.LENGTH_SHORT).show();
									
									
									Conversations_D.DeletBookMark_Message(getContext(),coment);
									Conversations_D.close();
									
									BlueActivity.QB_current.Count=BlueActivity.QB_current.Count-1;
									Conversations_D.UpdateBookMark(getContext(),BlueActivity.QB_current);
									Conversations_D.close();
									
									BlueActivity.Refresh_Conv_Screen_Messages();
									dialog.dismiss();
									
								}
							});

					builder.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
							
									Conversations_D.DeletBookMark_Message(getContext(),coment);
									Conversations_D.close();
									
									BlueActivity.QB_current.Count=BlueActivity.QB_current.Count-1;
									Conversations_D.UpdateBookMark(getContext(),BlueActivity.QB_current);
									Conversations_D.close();
									
									BlueActivity.Refresh_Conv_Screen_Messages();
									dialog.dismiss();

								}
							});

					
					AlertDialog dialog = builder.create();
					dialog.show();
					
					
				}// Network Key Missmatch...
				if (coment.comment.equals("Network Key Received\nClick here to Respond")) 
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(BlueActivity.myobj);
					builder.setMessage("Press Apply to update your network key").setTitle("Network Key Notification").setIcon(R.drawable.circle_selector);

					builder.setPositiveButton("Apply",new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog,int id) 
						{
							try
							{
							// The stored notification entries are searched for the first one whose
							// number matches the open thread. PhoneNumberUtils.compare allows for
							// formatting differences between the two numbers.
							sett_not_obj=Conversations_D.Load_Settings_Notifications(getContext());
							
							String key="";
							for(int i=0;i<sett_not_obj.size();i++)
							{
								 if(PhoneNumberUtils.compare(BlueActivity.Current_Number,sett_not_obj.get(i).Number))
									{
										key=sett_not_obj.get(i).receiver;
										break;
									}
							}
							
						
							//now update network key here
						    Conversations_D.UpdateNetworkKey(getContext(),key, BlueActivity.Current_Number,"receiver");
							Toast.makeText(getContext(), "Network Key Updated", Toast.LENGTH_SHORT).show();
							//now remove bookmark also
							Conversations_D.DeletBookMark_Message(getContext(),coment);
							Conversations_D.close();
							
							BlueActivity.QB_current.Count=BlueActivity.QB_current.Count-1;
							Conversations_D.UpdateBookMark(getContext(),BlueActivity.QB_current);
							Conversations_D.close();
							
							BlueActivity.Refresh_Conv_Screen_Messages();
							
							//now load previous message from sender
							String temp_key=Conversations_D.Get_Network_Key(getContext(), BlueActivity.Current_Number,"receiver");

							String last_message=Conversations_D.load_encoded_message(getContext(), BlueActivity.Current_Number, Crc.get_crc(temp_key));
							// If load_encoded_message returns exactly this text, a failure note is
							// saved. Any other result is decrypted and saved with a decoded
							// prefix.
							if(last_message.equals("Network key changed"))
							{
								Onclick.Save_Messages("Network key changed, Unable to decode last message", BlueActivity.Current_Number);
							}
							else
							{
								String message=Tap.decrypt("see", last_message);
								Onclick.Save_Messages(" : decoded : "+message, BlueActivity.Current_Number);
								
							}
							
							dialog.dismiss();
							}
							catch(Exception ex)
							{
								// Steps that finished before a failure stay applied. For example,
								// the key update remains in place even if a later step throws.
								Toast.makeText(getContext(), ex.getMessage(), 100).show();
							}
						}
					});

					builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog,int id) 
						{
							Conversations_D.DeletBookMark_Message(getContext(),coment);
							Conversations_D.close();
							
							BlueActivity.QB_current.Count=BlueActivity.QB_current.Count-1;
							Conversations_D.UpdateBookMark(getContext(),BlueActivity.QB_current);
							Conversations_D.close();
							
							BlueActivity.Refresh_Conv_Screen_Messages();
							dialog.dismiss();

						}
					});
					
					AlertDialog dialog = builder.create();
					dialog.show();
					
					
				}// Network Key Received
				
			}
		});
	
		

		// Received bubbles (left true) sit on the left on yellow with the hint on the right. Sent
		// bubbles mirror this layout on green.
		Time.setGravity(coment.left ? Gravity.LEFT : Gravity.RIGHT);
		Time.setText(coment.Time);
		Text.setGravity(coment.left ? Gravity.RIGHT : Gravity.LEFT);
		Text.setText(coment.left?"Received By You":"Sent By You");
		Message.setBackgroundResource(coment.left ? R.drawable.bubble_yellow
				: R.drawable.bubble_green);
		wrapper.setGravity(coment.left ? Gravity.LEFT : Gravity.RIGHT);

		return row;
	}

	/**
	 * Returns null when the bytes are not a decodable image.
	 */
	public Bitmap decodeToBitmap(byte[] decodedByte) {
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

}
