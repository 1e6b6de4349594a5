/*
 * Offer page that loads the image URL from the img extra into an ImageView with Picasso after
 * checking the network. When offline, it shows a blocking dialog whose only button sends the user
 * home and ends the process. While open, each countdown broadcast calls extendSession, and on
 * success it restarts CounterService with a fresh countdown.
 */
package org.linphone.pooka;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pookaonline.pooka.R;
import com.squareup.picasso.Picasso;

import org.linphone.activities.LinphoneLauncherActivity;

public class OfferActivity extends Activity
{
	NetworkChecker networkChecker;	
	String imageUrl = "";		
	Handler handler = new Handler();
	ImageView closeButton;
	ImageView offerImage;
	
	@Override
	public void onBackPressed()
	{
		// super.onBackPressed already finishes this activity by default. As task root, it then
		// opens the home screen and ends the whole process with System.exit.
		super.onBackPressed();
		if(!isTaskRoot())
		{
			finish();
		}
		else
		{
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			System.exit(0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_offer);
		
		offerImage 		  = findViewById(R.id.offer);
		closeButton 		= findViewById(R.id.close_offer);	
		
		// Each countdown broadcast triggers a session extension. Unregistering in onDestroy is
		// wrapped in a catch because startCountdown may already have unregistered this receiver.
		registerReceiver(receiver,new IntentFilter("org.pooka.countdown_br"));
	    
		networkChecker = new NetworkChecker(OfferActivity.this);
		if(!networkChecker.isConnected())
		{
		  LayoutInflater inflater = LayoutInflater.from(OfferActivity.this);
		  View customView = inflater.inflate(R.layout.alert_dialog,null);
		  AlertDialog.Builder alertBuilder = new AlertDialog.Builder(OfferActivity.this);
		  final AlertDialog dialog = alertBuilder.create();
		  
		  dialog.setView(customView);
		  final Button ok = customView.findViewById(R.id.b_yes);
		  final Button no = customView.findViewById(R.id.b_no);
		  TextView content = customView.findViewById(R.id.content);
		  
		  dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		  // Not cancelable, so back or an outside tap cannot dismiss it, and the single visible
		  // button is the only way out.
		  dialog.setCancelable(false);
		  content.setText("No Internet!\nPlease connect to Internet and try again");
		  ok.setText("Okay");
		  no.setVisibility(View.GONE);
		  ok.setOnClickListener(new View.OnClickListener()
		  {
		    	@Override
		    	public void onClick(View v)
			{
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				System.exit(0);
			}
		});
		dialog.show();
	}
	else
	{	
		// Requires the launching intent to carry extras, since getExtras is dereferenced directly.
		// A missing img key yields an empty string.
		imageUrl = getIntent().getExtras().getString("img","");
		closeButton.setOnClickListener(new View.OnClickListener()
		{				
			@Override
		    	public void onClick(View view)
			{
				// With an earlier activity beneath, closing just returns to it. As task root, it
				// opens LinphoneLauncherActivity and finishes every activity of this task
				// affinity, with no transition animation.
				if(!isTaskRoot())
					finish();
				else
				{	
					Intent intent = new Intent(OfferActivity.this,LinphoneLauncherActivity.class);
					startActivity(intent);
					finishAffinity();
					overridePendingTransition(0, 0);
				}				
			}
		});	
		closeButton.setVisibility(View.VISIBLE);
		Picasso.
		get().
		load(imageUrl).
		into(offerImage);			
	}
  }

	@Override
	protected void  onDestroy()
	{
		super.onDestroy();
		try
		{
			unregisterReceiver(receiver);
		}
		catch(Exception e){}
	}
	
	/**
	 * Created as a field initializer, so it exists before onCreate registers it. onDestroy and
	 * startCountdown unregister this same instance.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
				startCountdown();
		}
	};	
	
	/**
	 * Sends extendSession asynchronously, so the reply may arrive after the activity is destroyed.
	 * Only HTTP 200 with result true changes anything, and other replies and failures are just
	 * logged.
	 */
	private void startCountdown()
	{		
			final UserSession userSession = new UserSession(OfferActivity.this);
			ApiService service = ApiClient.getRetrofit().create(ApiService.class);
			final retrofit2.Call<ApiResponse> call = service.extendSession ("application/json","Bearer "+userSession.getToken(),userSession.getCountryId());
			call.enqueue(new retrofit2.Callback<ApiResponse>()
			{
			
				@Override
				public void onResponse(retrofit2.Call<ApiResponse> call, retrofit2.Response<ApiResponse> response)
				{
					try
					{
						if(response.code()==200)
						{
							ApiResponse apiResponse = response.body();
							if(apiResponse.getResult())
							{
								try
								{
									// Stopping the service and removing the receiver first leaves
									// one countdown and one registration. The catch covers a
									// receiver that was already unregistered.
									stopService(new Intent(OfferActivity.this,CounterService.class));
									unregisterReceiver(receiver);
								}
								catch(Exception e){}
								Intent intent = new Intent(OfferActivity.this, CounterService.class); 
								// A non-numeric duration throws here after the old service was
								// stopped and the receiver removed, and the outer catch only logs
								// it.
								int sessionOut = Integer.parseInt(userSession.getSessionOutDuration());    
								// Minutes to milliseconds: a session_out_duration of 5 gives 60 *
								// 5 * 1000 = 300000. int arithmetic stays exact up to 35791
								// minutes.
								intent.putExtra("start_count",(60*sessionOut)*1000);  
								startService(intent);
								
								// A screen closed before the reply came keeps no receiver.
								if(!isDestroyed()) registerReceiver(receiver,new IntentFilter("org.pooka.countdown_br"));
							}
						}
							
					}
					catch(Exception e)
					{
						Log.e("error",e.getMessage());
					}
				}
			
				@Override
				public void onFailure(retrofit2.Call<ApiResponse> call, Throwable t)
				{
					Log.e("error2",t.getMessage());
				}
			});
	}
	
}
