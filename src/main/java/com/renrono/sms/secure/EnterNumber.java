/*
 * Takes the user's own phone number. On save, the trimmed input goes into Onclick.getSimNumber,
 * Check_My_Number writes it to the database, the connection is closed, and the home screen
 * replaces this one.
 */
package com.renrono.sms.secure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renrono.sms.secure.Bus.Conversations_D;

/**
 * Asks for the own number when the phone does not tell it, stores it and opens the home screen.
 */
public class EnterNumber extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_number);
		final EditText number = (EditText) findViewById(R.id.text_my_number);
		findViewById(R.id.save_my_number).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is refused here, since Check_My_Number stores
				// nothing for an empty getSimNumber.
				if (number.getText().toString().trim().equals("")) {
					Toast.makeText(EnterNumber.this, "Please enter your number first", Toast.LENGTH_SHORT).show();
					return;
				}
				Onclick.getSimNumber = number.getText().toString().trim();
				Conversations_D.Check_My_Number(EnterNumber.this);
				Conversations_D.close();
				startActivity(new Intent(EnterNumber.this, MainActivity.class));
				finish();
			}
		});
	}
}
