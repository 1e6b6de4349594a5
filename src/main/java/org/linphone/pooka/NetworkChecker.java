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
	 * Checks the mobile and Wi-Fi networks. It returns true only if one of them is
	 * CONNECTED. Every other state, or no ConnectivityManager, gives false.
	 */
	public final boolean isConnected()
	{
		boolean connected = false;
	
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivityManager != null)
		{
		    // A device without one of the two radios, such as a Wi-Fi-only tablet, has no info for it.
		    android.net.NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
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
