/*
 * Static helpers that supply device values for the ad request. Each returns a string or throws
 * BuildAdParamException, which makes AdRequestBuilder give up on the whole URL.
 */
package com.applovin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceInfo {
	/**
	 * Returns the first non-loopback address, in interface order, whose text has no colon. IPv6
	 * text always contains colons, so that means IPv4. It throws when no such address exists or
	 * enumeration fails.
	 */
	public static String getLocalIpAddress() throws BuildAdParamException {
		try {
		    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); 
		    		en.hasMoreElements();) {
	        	NetworkInterface intf = en.nextElement();
		        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); 
		        		enumIpAddr.hasMoreElements();) {
		            InetAddress inetAddress = enumIpAddr.nextElement();
		            if (!inetAddress.isLoopbackAddress()) {
		                String ip = inetAddress.getHostAddress();
		                boolean isIPv4 = ip.indexOf(':')<0;
		                if (isIPv4) {
		                	return ip;
		                }
		            }
		        }
		    } 
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new BuildAdParamException();
		}
		throw new BuildAdParamException();
	}
	
	/**
	 * The Play services lookup blocks and must not run on the main thread; here it is reached from
	 * the fetch task's background work. Any failure becomes BuildAdParamException.
	 */
	public static String getAdvertisingId(Context ctx) throws BuildAdParamException {
		try {
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
        	return info.getId();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new BuildAdParamException();
		}
	}
	
	public static String getNetworkType(Context ctx) throws BuildAdParamException {
	    // Access device status.
		ConnectivityManager cm = (ConnectivityManager) 
	    		ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// No network, a disconnected one, or any type other than Wi-Fi or mobile throws instead of
		// returning a value.
		if (activeNetwork == null 
				|| !activeNetwork.isConnected()) {
			throw new BuildAdParamException();
		} else {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            	return "mobile";
            } else {
                throw new BuildAdParamException();
            }
		}
	}
}
