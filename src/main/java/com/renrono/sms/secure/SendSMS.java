/*
 * Compose screen that sends one encrypted SMS through Onclick.Send_Message. On API level 11 or
 * lower it uses the number field and search icon in the layout. On newer levels it hides both and
 * puts a number field and contact button in a custom action bar. A recipient preset in the static
 * number is copied in once and then cleared. A "Forward" intent fills in the message text. Send
 * checks that both fields are non-empty and, on success, returns to MainActivity. The screen also
 * loads a banner ad and an interstitial that is shown as soon as it loads.
 */
package com.renrono.sms.secure;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.renrono.sms.secure.bubbles.BlueActivity;

public class SendSMS extends Activity 
{	
	private PublisherInterstitialAd interstitialAd;
	/**
	 * Number field used on API level 11 or lower; ph_number is its counterpart in the action bar
	 * on newer levels.
	 */
	private static EditText Phone_Number;
	private static EditText ph_number;
	private static EditText txt_message;
	private static ImageButton Send;
	public static Context c=null;
	/**
	 * Preset recipient, read once in onCreate and then set back to null so a later opening does
	 * not reuse it.
	 */
	public static String  number=null;
	private static final int PICK_CONTACT=1;
	ImageView Select_Contact;
	ImageView search_contact;
	String Number="";
	/**
	 * True when the action-bar number field is in use; the send handler uses it to pick which
	 * field to read.
	 */
	Boolean Version=false;
	
	/**
	 * Finishes after starting MainActivity so this compose screen does not stay on the back stack.
	 */
	public void back()
	{
		Intent i=new Intent(SendSMS.this,MainActivity.class);
		startActivity(i);
		finish();
	}
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest1 = new AdRequest.Builder().build();
		adView.loadAd(adRequest1);
		InitAdmobInterstitial();
		c=getApplicationContext();
		search_contact=(ImageView)findViewById(R.id.img_search);
		Phone_Number=(EditText)findViewById(R.id.edt_phoneNumber);
		Send=(ImageButton)findViewById(R.id.BTNSENDSMS);
		txt_message=(EditText)findViewById(R.id.TXTMESSAGES);
		// Extras may be absent, hence the null check; only Mode "Forward" pre-fills the message.
		Bundle bundle=getIntent().getExtras();
		if(null!=bundle)
		{
			if("Forward".equals(bundle.getString("Mode")))
			{
				//Setting From Intent//
				txt_message.setText(bundle.getString("Message"));
			}
		}
		
		// Level 11 or lower uses the in-layout field. Above that, the number field lives in the
		// action bar.
		if(Build.VERSION.SDK_INT<=11)
		{		
			Version=false;
			Phone_Number.setVisibility(View.VISIBLE);
			search_contact.setVisibility(View.VISIBLE);			
			if(number!=null)
			{
				Phone_Number.setText(number);
				number=null;				
			}
			
			search_contact.setOnClickListener(new View.OnClickListener()
			{
				
				public void onClick(View v) 
				{
					// Opens the contact list and finishes this screen, so a chosen contact arrives
					// through a fresh instance via the static number.
					Intent intent=new Intent(SendSMS.this,All_contacts.class);
					SendSMS.this.startActivity(intent);
					Phone_Number.setText("Choose Phone Contact");
					finish();
				}
			});
		}
		else
		{
			Version=true;
			Phone_Number.setVisibility(View.INVISIBLE);
			search_contact.setVisibility(View.INVISIBLE);		
			
			Context context=getActionBar().getThemedContext();
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customActionBarView=inflater.inflate(R.layout.actionbar_customcom, null);
			
			Select_Contact=(ImageView)customActionBarView.findViewById(R.id.SELECT_CONTACT);	
			ph_number=(EditText)customActionBarView.findViewById(R.id.TXT_PHONE);
			
			final ActionBar ab = getActionBar();				
			// The mask covers custom, home-as-up, home and title, and only custom is set. The bar
			// therefore shows just the inflated view, with no icon, up arrow or title.
			ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
			ab.setCustomView(customActionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT));
			
			if(number!=null)
			{
				ph_number.setText(number);
				number=null;
			}
			Select_Contact.setOnClickListener(new View.OnClickListener()
			{
				
				public void onClick(View v) 
				{
					Intent intent=new Intent(SendSMS.this,All_contacts.class);
					SendSMS.this.startActivity(intent);
					finish();
					Phone_Number.setText("Choose Phone Contact");
				}
			});	
		}
		
		Send.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v) 
			{
				 // Reads the number from whichever field the version branch in onCreate made
				 // active.
				 if(Version)
				 {
					 if((!txt_message.getText().toString().equals("")&&(!ph_number.getText().toString().equals(""))))
					 {
						 // Only the action-bar path records the trimmed number for the bubble
						 // screen before sending.
						 BlueActivity.Current_Number=ph_number.getText().toString().trim();
						 // Leaves only when sending succeeded; on failure Send_Message has already
						 // shown a toast and the typed text stays.
						 if(Onclick.Send_Message(ph_number.getText().toString().trim(),txt_message.getText().toString()))
							 back();
					 }
					 else
					 {
						 Toast.makeText(MainActivity.context, "Please type message and number first", Toast.LENGTH_SHORT).show();
					 }
				 }
				 else
				 {
					 if((!txt_message.getText().toString().equals("")&&(!Phone_Number.getText().toString().equals(""))))
					 {
						 if(Onclick.Send_Message(Phone_Number.getText().toString().trim(),txt_message.getText().toString()))
							 back();
					 }
					 else
					 {
						 Toast.makeText(MainActivity.context, "Please type message and number first", Toast.LENGTH_SHORT).show();
					 }				 
				 }
			}
		});
		
	}
	protected void onPause()
	{
		super.onPause();
	}
	protected void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(reqCode, resultCode, data);
	    Toast.makeText(this, "hi there", 100).show();
	}
	
	/**
	 * The listener shows the interstitial as soon as it reports loaded, so it appears over the
	 * compose screen without a user action.
	 */
	private void InitAdmobInterstitial() {
			interstitialAd = new PublisherInterstitialAd(this);
			interstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_id));
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
			interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			  if (interstitialAd.isLoaded()) {
				  interstitialAd.show();
			  }
			}
		  });
	}

}
