/*
 * Settings screen that loads stored options into SmsReceiver's static D_ fields through
 * Conversations_D.Get_Settings and mirrors them into checkboxes. Leaving with back, or finishing a
 * passcode change, copies the checkbox states back into those fields and persists them with
 * UpdateSettings. Tap targets open dialogs for the auto-reply text, the passcode (stored as
 * "salt&hash"), saving a 16-character network key for a number, asking a number for its key by
 * SMS, and sending the key to one number or to several picked on Contacts_Selection. onCreate must
 * find every view before initial_settings runs, since that method sets the checkboxes. An
 * interstitial ad is requested on create and shown as soon as it loads.
 */
package com.renrono.sms.secure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.renrono.sms.secure.Bus.Conversations_D;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class Settings extends Activity 
{
	TextView t_Auto_Reply, t_Passcode; 
	TextView t_setup_NK, t_get_NK, t_broadcast_NK;
	CheckBox c_Auto_Reply, c_Notifications, c_Passcode, c_Priority, c_Mode;
	/**
	 * Shared by every custom dialog here; each opener replaces it, and the save handlers dismiss
	 * through this field, so they act on the dialog opened most recently.
	 */
	Dialog About_dlg;
	/**
	 * OldPasscode keeps the stored "salt&hash" read at load and is what the passcode dialog checks
	 * against; AutoReply caches the reply text used to prefill its dialog.
	 */
	String OldPasscode = "", NewPasscode = "", AutoReply = "";
	
	public static String temp_Pass = "";
	/**
	 * Replaced in send_multiple with the numbers from Get_Network_Numbers just before
	 * Contacts_Selection is started.
	 */
	public static List<Contacts> contact_entries;
	
	/**
	 * Set to the application context in onCreate.
	 */
	public static Context context = null;
	
	private PublisherInterstitialAd interstitialAd;
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
		
		context = getApplicationContext();
		InitAdmobInterstitial();
		
		// Created here so the clear() in send_multiple has a list to act on.
		contact_entries = new ArrayList<Contacts>();
		c_Auto_Reply 		= (CheckBox) findViewById (R.id.checkBox_autoreply);
		c_Notifications 	= (CheckBox) findViewById (R.id.checkBox_notification);
		c_Passcode 			= (CheckBox) findViewById (R.id.checkBox_password);
		c_Priority 			= (CheckBox) findViewById (R.id.checkBox_priority);
		c_Mode 				= (CheckBox) findViewById (R.id.checkBox_mode);
		
		t_Auto_Reply 		= (TextView) findViewById (R.id.text_AutoReply_tap);
		t_Passcode 			= (TextView) findViewById (R.id.text_enablePassword_tap);
		t_setup_NK			= (TextView) findViewById (R.id.text_setup_NK);
		t_get_NK			= (TextView) findViewById (R.id.text_get_NK);
		t_broadcast_NK		= (TextView) findViewById (R.id.text_broadcast_NK);

		// Runs after all checkboxes are found, because it calls setChecked on them.
		initial_settings();
		
		t_Auto_Reply.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Toast.makeText(getApplicationContext(), "Auto Reply Text", Toast.LENGTH_SHORT).show();
				Auto_reply_dlg();
			}
		});
		
		t_Passcode.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Toast.makeText(getApplicationContext(), "Passcode Text", Toast.LENGTH_SHORT).show();
				Passcode_dlg();
			}
		});
		
		t_setup_NK.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				Set_NK_dialog();
			}
		});
		
		t_get_NK.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Get_NK_dialog();
			}
		});
		
		t_broadcast_NK.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Broadcast_Alert_dlg();
			}
		});
		
	}
	
	
	public void Auto_reply_dlg()
	{
		About_dlg = new Dialog(this);
		About_dlg.setContentView(R.layout.auto_reply);
		About_dlg.setTitle("Type Message Here!");
		About_dlg.show();
		final EditText auto;
		auto = (EditText) About_dlg.findViewById(R.id.autotext);
		Button save = (Button) About_dlg.findViewById(R.id.save_autotext);
		
		// Prefills with the cached text so the user edits the current reply.
		auto.setText(AutoReply);
		
		save.setOnClickListener(new OnClickListener()
		{
		public void onClick (View v)
		{
			// Only the in-memory fields change here; nothing in this dialog calls UpdateSettings,
			// so the text is persisted later by onBackPressed or Restart.
			SmsReceiver.D_AutoReplyText = auto.getText().toString();
			AutoReply = SmsReceiver.D_AutoReplyText;
			About_dlg.dismiss();
		}
		});
	}
	
	public void Set_NK_dialog()
	{
		About_dlg = new Dialog(this);
		About_dlg.setContentView(R.layout.setupnetwork);
		About_dlg.setTitle("Set Network Key");
		About_dlg.show();
		
		final EditText NK = 	(EditText) About_dlg.findViewById(R.id.text_NK);
		final EditText CRC16 = 	(EditText) About_dlg.findViewById(R.id.text_crc);
		final TextView Chars_Left =(TextView) About_dlg.findViewById(R.id.text_left);
		final EditText NK_Number = 	(EditText) About_dlg.findViewById(R.id.text_NK_Number);
		Button save = 		(Button) About_dlg.findViewById(R.id.save_NK);
		
		NK.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			public void afterTextChanged(Editable s)
			{
				// Counts down to 16 characters, for example 10 typed gives "6 characters left", 15
				// gives "1 character left", and 18 gives left = -2, which falls to the plural
				// branch.
				int left = 16 - NK.getText().toString().length();
				if(left == 0)
				{
					Chars_Left.setText("Correct");
					// The CRC is computed only when the key is exactly 16 characters and is
					// displayed in its own field.
					CRC16.setText(Crc.get_crc(NK.getText().toString()));
				}
				else if(left < 2 && left > 0)
				{
					Chars_Left.setText(left + " character left");
				}
				else
				{
					Chars_Left.setText(left + " characters left"); 
				}
			}
		});
		
		save.setOnClickListener(new OnClickListener()
		{
			public void onClick (View v)
			{
				// Save needs the same exact 16-character key and a non-empty number; the number is
				// trimmed, the key is stored as typed.
				int left = 16 - NK.getText().toString().length();
				if(left != 0 || NK_Number.getText().toString().length() == 0)
				{
					Toast.makeText(Settings.this, "Please Enter Information first", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Stored as a received key is: the key to decrypt messages from that number.
					Conversations_D.UpdateNetworkKey(Settings.this, NK.getText().toString(), NK_Number.getText().toString().trim(), "receiver");
					// The database helper is closed right after the update.
					Conversations_D.close();
					About_dlg.dismiss();
				}
			}
		});
	}
	
	public void Broadcast_Alert_dlg()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage("Please select the broadcast type")
	           .setTitle("Network Key Broadcast")
	           .setIcon(R.drawable.circle_selector);
		
		// "Individual" opens the single-number dialog; "Multiple" loads known network numbers and
		// opens the contact picker.
		builder.setPositiveButton("Individual", new DialogInterface.OnClickListener()
		{
	          public void onClick(DialogInterface dialog, int id) 
	          {
	               Broadcast_dialog();
	               dialog.dismiss();
	          }
		});
		
		builder.setNegativeButton("Multiple", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id)
			{
				send_multiple();
				dialog.dismiss();
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();

	}
	
	public void Get_NK_dialog()
	{
		About_dlg = new Dialog(this);
		About_dlg.setContentView(R.layout.get_network_key);
		About_dlg.setTitle("Get Network Key From");
		About_dlg.show();
		
		final EditText number = (EditText) About_dlg.findViewById(R.id.text_number);
		Button get = (Button) About_dlg.findViewById(R.id.get_NK);
		
		get.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v) 
			{
				// Only a zero-length field is rejected; the number is sent as typed, without
				// trimming.
				if(number.getText().toString().length() == 0)
				{
					Toast.makeText(Settings.this, "Please Enter Information first", Toast.LENGTH_SHORT).show();
					return;
				}
				SmsManager smsManager = SmsManager.getDefault();
				String msg = "This user wants to get your network key\nClick here to Respond!";
				// divideMessage splits the text into SMS-sized parts, and the null sent and
				// delivery intents mean no send result comes back to this screen.
				ArrayList<String> parts = smsManager.divideMessage(msg);
				smsManager.sendMultipartTextMessage(number.getText().toString(), null, parts, null, null);
				About_dlg.dismiss();
			}
		});
	}
	
	public void Broadcast_dialog()
	{
		About_dlg = new Dialog(this);
		About_dlg.setContentView(R.layout.broadcast_dialogue);
		About_dlg.setTitle("Send Network Key To");
		About_dlg.show();
		
		final EditText number = (EditText) About_dlg.findViewById(R.id.phonenumber);
		Button send = (Button) About_dlg.findViewById(R.id.broad_send);
		
		send.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				// Send_Network_Key takes a String array, so the one trimmed number is wrapped in a
				// one-element array.
				String[] nums = new String[1];
				nums[0] = number.getText().toString().trim();
				if(nums[0].length() == 0)
				{
					Toast.makeText(Settings.this, "Please Enter Information first", Toast.LENGTH_SHORT).show();
					return;
				}
				
				BroadcastNetwork.Send_Network_Key(nums);
				Toast.makeText(getApplicationContext(), "Sent", 100).show();
				About_dlg.dismiss();
			}
		});
	}
	
	public void Passcode_dlg()
	{
		About_dlg = new Dialog(this);
		About_dlg.setContentView(R.layout.passcode);
		About_dlg.setTitle("Change Passcode");
		About_dlg.show();
		
		final CheckBox show_passcode;
		final EditText Old_Pass, New_Pass;
		
		show_passcode = 	(CheckBox) About_dlg.findViewById(R.id.checkBox_show_passcode);
		Old_Pass = 			(EditText) About_dlg.findViewById(R.id.old_pass);
		New_Pass = 			(EditText) About_dlg.findViewById(R.id.new_pass);
		Button save = 		(Button) 	About_dlg.findViewById(R.id.save_passcode);
		
		save.setOnClickListener(new OnClickListener()
		{
			public void onClick (View v)
			{
				// Stored passcode has the form "salt&hash"
				String[] str = OldPasscode.split("&");
				
				// The salt is the part before "&" and the stored hash the part after it.
				String salt = str[0];	
				String hash = str[1];	
				
				// The salt is appended after the passcode. The new hash below is built the same
				// way, or later checks fail.
				String Hash_string = Hash.testHash(Old_Pass.getText().toString() + salt);
				// Checks run in order: old passcode length, new passcode length, then the hash.
				// Each failure shakes the field at fault. Passcodes must be exactly 4 characters,
				// so "12" shakes the old field before its hash is compared.
				if(Old_Pass.getText().toString().length() != 4)
				{
					Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
					About_dlg.findViewById(R.id.old_pass).startAnimation(shake);
				}
				else if(New_Pass.getText().toString().length() != 4)
				{
					Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
					About_dlg.findViewById(R.id.new_pass).startAnimation(shake);
				}
				else if(!hash.equals(Hash_string))
				{
					Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
					About_dlg.findViewById(R.id.old_pass).startAnimation(shake);
					Toast.makeText(Settings.this, "Wrong Passcode", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Each change gets a fresh salt. The salt is hex, so it contains no "&" and
					// the split above still parses the stored value.
					String newSalt = generateSalt();
					// With a 16-byte salt the stored value is 32 hex characters, "&", then the
					// hash of the new passcode followed by that salt.
					NewPasscode = newSalt + "&" + Hash.testHash(New_Pass.getText().toString() + newSalt);
					// Only the in-memory field is set; Restart then persists it along with the
					// checkbox states.
					SmsReceiver.D_PasscodeText = NewPasscode;
					
					About_dlg.dismiss();
					Restart();
				}
			}
		});
		
		
		show_passcode.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, 
			        boolean isChecked) 
			{
				// A null transformation shows the digits as plain text;
				// PasswordTransformationMethod masks them again.
				if(isChecked == true)
				{
					Old_Pass.setTransformationMethod(null);
					New_Pass.setTransformationMethod(null);
				}
				else
				{
					Old_Pass.setTransformationMethod(new PasswordTransformationMethod());
					New_Pass.setTransformationMethod(new PasswordTransformationMethod());
				}
			}
		});
	}
	
	@Override
    public void onBackPressed() 
    {
		super.onBackPressed();
		// Each checkbox is stored as the string "true" or "false" in its SmsReceiver field, which
		// UpdateSettings then persists.
		if(c_Auto_Reply.isChecked() == true)
		{
			SmsReceiver.D_AutoReply = "true";
		}
		else
		{
			SmsReceiver.D_AutoReply = "false";
		}
		
		if(c_Notifications.isChecked() == true)
		{
			SmsReceiver.D_Notifications = "true";
		}
		else
		{
			SmsReceiver.D_Notifications = "false";
		}
		
		if(c_Passcode.isChecked() == true)
		{
			SmsReceiver.D_Passcode = "true";
		}
		else
		{
			SmsReceiver.D_Passcode = "false";
		}
		
		if(c_Priority.isChecked() == true)
		{
			SmsReceiver.D_Priority = "true";
		}
		else
		{
			SmsReceiver.D_Priority = "false";
		}
		
		if(c_Mode.isChecked() == true)
		{
			SmsReceiver.D_Mode = "true";
		}
		else
		{
			SmsReceiver.D_Mode = "false";
		}
		
		
		Conversations_D.UpdateSettings(getApplicationContext());
		
		// Returns to MainActivity and finishes this screen.
		Intent Main = new Intent(this, MainActivity.class);
		startActivity(Main);
		finish();
    }
	
	public void initial_settings()
	{
		// Get_Settings fills the SmsReceiver fields that every line below reads, so it must come
		// first.
		Conversations_D.Get_Settings(this);
		Conversations_D.close();
		
		// Mode is checked when the stored D_Mode is "true".
		c_Mode.setChecked(SmsReceiver.D_Mode.equals("true"));
		
		// Snapshot of the stored passcode; NewPasscode starts equal to it until a change is saved.
		OldPasscode = SmsReceiver.D_PasscodeText;
		NewPasscode = OldPasscode;
		
		AutoReply = SmsReceiver.D_AutoReplyText;
		
		// Only the exact string "true" checks the box; any other stored value leaves it unchecked.
		if(SmsReceiver.D_AutoReply.equals("true"))
		{
			c_Auto_Reply.setChecked(true);
		}
		else
		{
			c_Auto_Reply.setChecked(false);
		}
		
		if(SmsReceiver.D_Notifications.equals("true"))
		{
			c_Notifications.setChecked(true);
		}
		else
		{
			c_Notifications.setChecked(false);
		}
		
		if(SmsReceiver.D_Passcode.equals("true"))
		{
			c_Passcode.setChecked(true);
		}
		else
		{
			c_Passcode.setChecked(false);
		}
		
		if(SmsReceiver.D_Priority.equals("true"))
		{
			c_Priority.setChecked(true);
		}
		else
		{
			c_Priority.setChecked(false);
		}
		
	}
	
	public void Restart()
	{
		// Same checkbox-to-field mapping and persistence as onBackPressed, but it continues to
		// ValidateUser instead of MainActivity.
		if(c_Auto_Reply.isChecked() == true)
		{
			SmsReceiver.D_AutoReply = "true";
		}
		else
		{
			SmsReceiver.D_AutoReply = "false";
		}
		
		if(c_Notifications.isChecked() == true)
		{
			SmsReceiver.D_Notifications = "true";
		}
		else
		{
			SmsReceiver.D_Notifications = "false";
		}
		
		if(c_Passcode.isChecked() == true)
		{
			SmsReceiver.D_Passcode = "true";
		}
		else
		{
			SmsReceiver.D_Passcode = "false";
		}
		
		if(c_Priority.isChecked() == true)
		{
			SmsReceiver.D_Priority = "true";
		}
		else
		{
			SmsReceiver.D_Priority = "false";
		}
		
		if(c_Mode.isChecked() == true)
		{
			SmsReceiver.D_Mode = "true";
		}
		else
		{
			SmsReceiver.D_Mode = "false";
		}
		
		
		Conversations_D.UpdateSettings(getApplicationContext());
		
		Intent Home = new Intent(this, ValidateUser.class);
		startActivity(Home);
		finish();
	}
	
	public void send_multiple()
	{
		contact_entries.clear();	//Cleared before use
		// The cleared list is then replaced by the one returned from the database.
		contact_entries = Conversations_D.Get_Network_Numbers(getApplicationContext());
		
		Intent Contacts_select = new Intent(this, Contacts_Selection.class);
		startActivity(Contacts_select);
		
	}
	
	private static String generateSalt()
	{
		// 16 random bytes become 32 lowercase hex characters; b & 0xff turns each byte into an int
		// from 0 to 255, so -1 prints as "ff".
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
		{
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
	
	private void InitAdmobInterstitial()
	{
        interstitialAd = new PublisherInterstitialAd(Settings.this); 
        // The ad unit id comes from the interstitial_id string resource.
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
        // Load the interstitial with a default request
        interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
        // Create an ad listener to listen for ad loaded events
        interstitialAd.setAdListener(new AdListener() 
        {
	        @Override
	        public void onAdLoaded() 
	        {
	        	// The ad is shown as soon as loading finishes, over whatever this screen is
	        	// showing at that moment.
	        	if (interstitialAd.isLoaded()) 
	        	{
	        		interstitialAd.show();
	        	}
	        }}
        );
    }
}
