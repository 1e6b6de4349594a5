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
		    if ((connectivityManager.getNetworkInfo(0).getState() == android.net.NetworkInfo.State.CONNECTED) || (connectivityManager.getNetworkInfo(1).getState() == android.net.NetworkInfo.State.CONNECTED))
		    {
		        connected = true;
		    }
		    else if ((connectivityManager.getNetworkInfo(0).getState() == android.net.NetworkInfo.State.DISCONNECTED) || (connectivityManager.getNetworkInfo(1).getState() == android.net.NetworkInfo.State.DISCONNECTED))
		    {
		        connected = false;
		    }
		 }
		return connected;
	}
	
}
