/*
 * Collects a device identifier and an app version string into static fields when initialize is
 * called with an Android context. Failures are formatted and logged rather than thrown.
 */
package com.dorridex.generali.helper;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.errors.ExceptionFormatter;

public class DeviceInformation {

	public static String deviceId;
	public static String appVersion;
	
	Context context;
	private String lastError="";
	private String getVersion()
	{
		return "3.1";
	}
		
	/**
	 * Needs context set first, so call it through initialize. If the telephony lookup throws or
	 * yields null, the secure ANDROID_ID setting is used instead.
	 */
	public String readDeviceId()
	{
		String deviceId=null;
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephonyManager.getDeviceId();
		}
		catch(Exception ex)
		{
			lastError=ExceptionFormatter.format(ex);
			EvidensFramework.logger.logEvent(lastError, "DeviceInformation: ", null, "Error");
		}
		if(deviceId==null)
			deviceId=Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		
		return deviceId;
	}
	
	public boolean initialize(Context context)
	{
		this.context=context;
		try
		{
			DeviceInformation.deviceId=readDeviceId();
			DeviceInformation.appVersion=getVersion();
		}
		catch(Exception ex)
		{
			lastError=ExceptionFormatter.format(ex);
			EvidensFramework.logger.logEvent(lastError, "DeviceInformation: ", null, "Error");
		}
		// False is returned on both the success and failure paths, so the result does not tell
		// whether the values were read.
		return false;
	}
}
