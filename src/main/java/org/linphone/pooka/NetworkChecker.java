package org.linphone.pooka;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkChecker
{
	private Context context;
	
	public NetworkChecker(Context context)
	{
		this.context=context;
	}
	
	/**
	 * Checks network types 0 and 1, mobile and Wi-Fi. It returns true only if one of them is
	 * CONNECTED. Every other state, or no ConnectivityManager, gives false.
	 */
	public final boolean isConnected()
	{
		boolean connected = false;
	
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		if(connectivityManager != null)
		{
		    // A device without one of the two radios, such as a Wi-Fi-only tablet, has no info for it.
		    android.net.NetworkInfo mobile = connectivityManager.getNetworkInfo(0), wifi = connectivityManager.getNetworkInfo(1);
		    if ((mobile != null && mobile.getState() == android.net.NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == android.net.NetworkInfo.State.CONNECTED))
		    {
		        connected = true;
		    }
		    else if ((mobile != null && mobile.getState() == android.net.NetworkInfo.State.DISCONNECTED) || (wifi != null && wifi.getState() == android.net.NetworkInfo.State.DISCONNECTED))
		    {
		        connected = false;
		    }
		 }
		return connected;
	}
	
}
