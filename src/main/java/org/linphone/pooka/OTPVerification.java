/*
 * Activity that only inflates the activity_otp layout in onCreate, with no further setup or input
 * handling here.
 */
package org.linphone.pooka;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pookaonline.pooka.R;

public class OTPVerification extends AppCompatActivity
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otp);
	}
}
