package com.renrono.sms.secure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renrono.sms.secure.Bus.Conversations_D;
import com.renrono.sms.secure.DA.DATABASEACESS;

import java.util.Random;

/**
 * Launcher. Loads the settings and the local key, asks for the passcode when that setting is on,
 * then opens the home screen.
 */
public class ValidateUser extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Load_Settings(this);
		if (!SmsReceiver.D_Passcode.equals("true")) {
			Home();
			return;
		}
		setContentView(R.layout.validate_user);
		final EditText passcode = (EditText) findViewById(R.id.text_passcode);
		Button enter = (Button) findViewById(R.id.button_passcode);
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// stored value is "salt&hash"
				String hash = SmsReceiver.D_PasscodeText.split("&")[1];
				if (hash.equals(Hash.testHash(passcode.getText().toString() + SmsReceiver.Current_Static_Salt)))
					Home();
				else
					Toast.makeText(ValidateUser.this, "Wrong Passcode", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void Home() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/**
	 * Loads the settings into SmsReceiver, first turning a plain stored passcode into salt&hash,
	 * and sets the local key from the stored salt.
	 */
	public static void Load_Settings(Context ctx) {
		DATABASEACESS.DATABASE_NAME = "SMS_APP.db";
		Conversations_D.Get_Settings(ctx);
		if (!SmsReceiver.D_PasscodeText.contains("&")) {
			Conversations_D.UpdateSettings(ctx);
			Conversations_D.Get_Settings(ctx);
		}
		SmsReceiver.Current_Static_Salt = SmsReceiver.D_PasscodeText.split("&")[0];
		SmsReceiver.Current_Pass = "5555" + SmsReceiver.Current_Static_Salt;
		Conversations_D.close();
	}

	/**
	 * A random string of the given length, drawn from the given characters.
	 */
	public static String generateString(Random rng, String characters, int length) {
		char[] text = new char[length];
		for (int i = 0; i < length; i++)
			text[i] = characters.charAt(rng.nextInt(characters.length()));
		return new String(text);
	}
}
