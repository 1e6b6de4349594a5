/*
 * Activity that only sets the rate layout as its content when created, with no further setup.
 */
package org.linphone.pooka;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pookaonline.pooka.R;

public class RateActivity extends AppCompatActivity
{	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate);	
	}		
}
