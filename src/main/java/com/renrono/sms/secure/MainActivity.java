/*
 * Runs the conversation list screen and the dialogs that its rows call back into. onCreate stores
 * the activity in the static myobj for the adapters and starts an interstitial ad. It shows either
 * an in-layout compose button or a custom action bar, depending on platform level. It then sets
 * the database name, fills the list through Refresh_Conv_Screen and checks the SIM number, sending
 * the user to EnterNumber when it is empty. Each Conversations_D call is followed by
 * Conversations_D.close(), and back, pause and destroy each reset the home-screen widget.
 */
package com.renrono.sms.secure;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.renrono.sms.secure.Bus.Conversations;
import com.renrono.sms.secure.Bus.Conversations_D;
import com.renrono.sms.secure.DA.DATABASEACESS;
import com.renrono.sms.secure.bubbles.BlueActivity;

import java.io.File;
import java.util.List;

public class MainActivity extends Activity {
    /**
     * Set in onCreate and cleared on back and destroy; adapters call Delete_dlg and Call_dlg
     * through it, and while it is null Refresh_Conv_Screen falls back to the last adapter's
     * activity.
     */
    public static MainActivity myobj = null;
    public static ListView listView = null;
    public static EditText phone;
    public static EditText message;
    public static Context context = null;
    static int update_id = -1;
    /**
     * First visible list position and that row's pixel offset from the top, both starting at 0;
     * Delete_dlg saves them and Refresh_Conv_Screen restores them.
     */
    public static int index, top = 0;
    static Dialog About_dlg;
    public static TextView Receiver;
    public static String Master_key = "MASTER_KEY_PLACEHOLDER";
    static List<Conversations> CONV;
    static Conversations CONV_OBJ;
    File file, dcim;
    String[] arr;
    Conversations QB;
    public Button create_message;
    public ImageView Heading;
    int pic_counter = 0;
    int Update = 0;
    /**
     * Request code passed with the gallery pick in performCrop, so the result can be matched to
     * it.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    public static Button send;
    private PublisherInterstitialAd interstitialAd;

    @SuppressLint({"NewApi", "CutPasteId"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_home);
        InitAdmobInterstitial();
        myobj = this;
        create_message = (Button) findViewById(R.id.create_button);
        // Platform levels up to 11 keep the compose button in the layout; later levels remove it
        // and put a custom view in the action bar, whose Heading image opens the composer. For
        // example, level 10 shows the button and level 14 uses the action bar.
        if (android.os.Build.VERSION.SDK_INT <= 11) {
            create_message.setVisibility(View.VISIBLE);
            create_message.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MainActivity.this, SendSMS.class);
                    startActivity(i);
                    finish();
                }
            });

        } else {
            View v = findViewById(R.id.create_button);
            ((ViewManager) v.getParent()).removeView(v);

            LayoutInflater inflater = (LayoutInflater) getActionBar()
                    .getThemedContext()
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View customActionBarView = inflater.inflate(
                    R.layout.actionbar_custom, null);
            ActionBar actionBar = getActionBar();
            // Within the mask of home, home-as-up, title and custom, only custom display is
            // switched on, so the other three are hidden.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                    ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                            | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(customActionBarView,
                    new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            create_message.setVisibility(View.INVISIBLE);
            Heading = (ImageView) findViewById(R.id.Heading);

            Heading.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MainActivity.this, SendSMS.class);
                    startActivity(i);
                    finish();
                }
            });
        }
        listView = (ListView) findViewById(R.id.List);
        // The application context is kept so the static methods can use it after this activity
        // goes away.
        context = getApplicationContext();

        // Set before the first Conversations_D call below.
        DATABASEACESS.DATABASE_NAME = "SMS_APP.db";


        Refresh_Conv_Screen();
        Conversations_D.close();

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // A null number or a denied permission throws here, and the toast is shown instead.
            Onclick.getSimNumber = telephonyManager.getLine1Number().trim();
        } catch (Exception e) {
            Toast.makeText(context, "Might be some issue with sim card", Toast.LENGTH_LONG).show();
        }

        Conversations_D.Check_My_Number(context);
        Conversations_D.close();
        // When the SIM number is still empty after these steps, the user is sent to EnterNumber
        // and this screen closes.
        if (Onclick.getSimNumber.equals("")) {

            Intent enter_number = new Intent(this, EnterNumber.class);
            startActivity(enter_number);
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the widget is reset and myobj is cleared, so
        // Refresh_Conv_Screen falls back to HomeScreenadbt.context.
        super.onBackPressed();
        Conversations_D.UpdateWidget(context, "DEC");

        // The widget shows "No Recent Messages" with an empty time, and tapping its text fires the
        // pending intent built by WidgetProvid.
        RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(), R.layout.widgetdm);
        remoteViews.setOnClickPendingIntent(R.id.text_widget,
                WidgetProvid.buildButtonPendingIntent(context));
        remoteViews.setTextViewText(R.id.text_widget, "No Recent Messages");
        remoteViews.setTextViewText(R.id.time_widget, "");
        WidgetProvid.pushWidgetUpdate(context, remoteViews);
        myobj = null;
        finish();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // This is the same widget reset as on back and destroy, so it runs whenever this screen
        // leaves the foreground.
        Conversations_D.UpdateWidget(context, "DEC");

        RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(), R.layout.widgetdm);
        remoteViews.setOnClickPendingIntent(R.id.text_widget,
                WidgetProvid.buildButtonPendingIntent(context));
        remoteViews.setTextViewText(R.id.text_widget, "No Recent Messages");
        remoteViews.setTextViewText(R.id.time_widget, "");
        WidgetProvid.pushWidgetUpdate(context, remoteViews);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Conversations_D.UpdateWidget(context, "DEC");

        RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(), R.layout.widgetdm);
        remoteViews.setOnClickPendingIntent(R.id.text_widget,
                WidgetProvid.buildButtonPendingIntent(context));
        remoteViews.setTextViewText(R.id.text_widget, "No Recent Messages");
        remoteViews.setTextViewText(R.id.time_widget, "");
        WidgetProvid.pushWidgetUpdate(context, remoteViews);
        // Cleared here as well, since destroy can happen without a back press.
        myobj = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Each handled item opens its screen and finishes this one, so this screen is created
            // anew if it is reopened.
            case R.id.action_settings:
                Intent Settings1 = new Intent(this, Settings.class);
                startActivity(Settings1);
                finish();
                break;

            case R.id.action_notifications:
                Intent Sett_Notifications = new Intent(this,
                        Notifications_NK.class);
                startActivity(Sett_Notifications);
                finish();
                break;

            default:
                break;
        }

        // True is returned for every item, handled or not, marking the selection as consumed.
        return true;
    }

    /**
     * Keeps the chosen conversation in QB and opens the gallery picker; the picked image comes
     * back with request code RESULT_LOAD_IMAGE, and a toast is shown when no app handles
     * ACTION_PICK.
     */
    public void performCrop(Conversations obj) {

        QB = obj;

        try {
            // pick an image from the gallery
            Intent in = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(in, RESULT_LOAD_IMAGE);
        }
        // no app available to handle the pick action
        catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "No gallery app found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static so adapters and other screens can call it: it reloads the conversations, sets a new
     * HomeScreenadbt on the list and restores the saved scroll position. Any exception, such as a
     * null listView before onCreate has run, leaves the list as it was.
     */
    public static void Refresh_Conv_Screen() {
        try {
            CONV = Conversations_D.LoadBookMarks(context);
            Conversations_D.close();
            // The open home screen is passed to the adapter; with none open, the activity of the
            // last adapter built (HomeScreenadbt.context) is passed again.
            if (MainActivity.myobj != null) {

                listView.setAdapter(new HomeScreenadbt(MainActivity.myobj, CONV));
            } else {
                listView.setAdapter(new HomeScreenadbt(HomeScreenadbt.context,
                        CONV));
            }

            // With index 5 and top -20, row 5 is placed with 20 pixels above the list's top edge.
            listView.setSelectionFromTop(index, top);
        } catch (Exception e) {
        }

    }

    /**
     * Milliseconds since the epoch.
     */
    public static long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * Asks for confirmation; Ok deletes the conversation record and then its messages, closing the
     * database after each, then saves the scroll position and refreshes the list.
     */
    public void Delete_dlg(final Conversations item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You'll loose all messages of this conversation")
                .setTitle("Delete " + item.Number).setIcon(R.drawable.circle_selector);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                Conversations_D.DeletBookMark_Conversation(context, item);
                Conversations_D.close();
                Conversations_D.DeletBookMark_Messages(context, item);
                Conversations_D.close();

                index = listView.getFirstVisiblePosition();
                View v = listView.getChildAt(0);
                // With an empty list there is no first child, so the offset is 0.
                top = (v == null) ? 0 : v.getTop();
                Refresh_Conv_Screen();


                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Offers call and message for a known contact, and adds "Add to Contacts" for an unknown
     * number. which is the index into the shown array, so 0 calls, 1 opens the conversation and 2
     * adds the contact.
     */
    public void Call_dlg(final Conversations item) {
        CharSequence[] ITEMS = {"Call " + item.Number,
                "Message " + item.Number};
        CharSequence[] ITEMS1 = {"Call " + item.Number,
                "Message " + item.Number, "Add to Contacts"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Contact Info").setIcon(R.drawable.circle_selector);

        String Name = HomeScreenadbt.getContactName(context, item.Number);

        if (Name == null) { // IS CONTACT UNKNOWN

            builder.setItems(ITEMS1,
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // ACTION_CALL places the call at once rather than opening the
                                // dialer, which needs the CALL_PHONE permission.
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + item.Number));
                                startActivity(intent);
                            } else if (which == 1) { // send

                                // BlueActivity reads these static fields, so they are set before
                                // it starts; this screen then finishes.
                                BlueActivity.Current_Number = item.Number;
                                BlueActivity.QB_current = item;
                                Intent bubbles = new Intent(MainActivity.this, BlueActivity.class);
                                startActivity(bubbles);
                                finish();
                            } else if (which == 2) {
                                Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + item.Number));
                                // With forced create, the contacts app goes straight to a new
                                // contact for the number instead of first searching for a match.
                                intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
                                startActivity(intent);
                            }
                        }
                    });
        } else if (Name != null) { // IS CONTACT KNOWN
            builder.setItems(ITEMS,
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + item.Number));
                                startActivity(intent);
                            } else if (which == 1) { // send
                                BlueActivity.Current_Number = item.Number;
                                BlueActivity.QB_current = item;
                                Intent bubbles = new Intent(MainActivity.this, BlueActivity.class);
                                startActivity(bubbles);
                                finish();
                            }
                        }
                    });
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Loads an interstitial for the ad unit named in the string resources and shows it as soon as
     * it has loaded, with no user action, once per onCreate.
     */
    private void InitAdmobInterstitial() {
        interstitialAd = new PublisherInterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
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
