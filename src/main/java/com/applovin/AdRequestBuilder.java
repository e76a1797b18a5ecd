/*
 * Builds the GET URL for an ad request. buildAdUrl first gathers device and app values through
 * initParams, then joins them with the fixed pairs using "&" after the base address. getAdUrl
 * stays null until a build succeeds, and any DeviceInfo failure aborts the build with
 * BuildAdParamException.
 */
package com.applovin;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class AdRequestBuilder {
	/**
	 * Static and read on every build, so it must be assigned before any request is built.
	 */
	public static String sdkKey;	
	
	private Context context;
	private String adUrl;
	/**
	 * Static, so each build overwrites the value that every instance sees.
	 */
	private static String idfa;
	
	private final String paramSeparator = "&";
	private final String baseUrl = "https://a.applovin.com/ad?";
	private final String platformParam = "platform=android";
	private final String formatParam = "format=nast";
	private final String sizeParam = "size=NATIVE";
	private final String modelParam = new StringBuilder("model=").append(Build.MODEL).toString();
	private final String brandParam = new StringBuilder("brand=").append(Build.BRAND).toString();
	private final String localeParam = new StringBuilder("locale=").append(Locale.getDefault().toString()).toString();
	
	private String sdkKeyParam;
	private String packageName;
	private String osVersion;
	private String deviceIp;
	private String placement;
	private String network;
	
	public AdRequestBuilder(Context ctx) {
		this.context = ctx;
	}

	private void initParams() throws BuildAdParamException {
		sdkKeyParam = new StringBuilder("sdk_key=").append(AdRequestBuilder.sdkKey).toString();
		packageName = new StringBuilder("package_name=").append(context.getPackageName()).toString();
		osVersion = new StringBuilder("os=").append(Build.VERSION.RELEASE).toString();
		deviceIp = new StringBuilder("device_ip=").append(DeviceInfo.getLocalIpAddress()).toString();
		network = new StringBuilder("network=").append(DeviceInfo.getNetworkType(context)).toString();
		idfa = new StringBuilder("idfa=").append(DeviceInfo.getAdvertisingId(context)).toString();
	}
	
	/**
	 * Pairs come out in a fixed order: sdk_key, package_name, platform, format, size, idfa, model,
	 * brand, os, device_ip, placement, locale, network. The base already ends in "?", so the query
	 * starts with "?&".
	 */
	public void buildAdUrl(String placementId) throws BuildAdParamException {
		initParams();
		
		StringBuilder sb = new StringBuilder(baseUrl)
			.append(paramSeparator)
			.append(sdkKeyParam).append(paramSeparator)
			.append(packageName).append(paramSeparator)
			.append(platformParam).append(paramSeparator)
			.append(formatParam).append(paramSeparator)
			.append(sizeParam).append(paramSeparator)
			.append(idfa).append(paramSeparator)
			.append(modelParam).append(paramSeparator)
			.append(brandParam).append(paramSeparator)
			.append(osVersion).append(paramSeparator)
			.append(deviceIp).append(paramSeparator);
		
		placement = new StringBuilder("placement=").append(placementId).toString();
		sb.append(placement).append(paramSeparator)
			.append(localeParam).append(paramSeparator)
			.append(network);
		
		adUrl = replaceSpaces(sb.toString());
	}
	
	/**
	 * A model value "A B" becomes "model=A+B". replaceAll takes a regex, and a single space
	 * matches itself literally.
	 */
	private String replaceSpaces(String url) {
		return url.replaceAll(" ", "+");
	}
	
	public String getAdUrl() {
		return adUrl;
	}
}
