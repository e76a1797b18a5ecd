/*
 * Reports an install-tracking status, using the constant's name, such as
 * YMKInstallTrack_Installed, as the event name and the default locale's country code as the
 * Country parameter.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class YMKInstallTrackEvent extends BaseEvent {
	public enum STATUS {
		YMKInstallTrack_Tile_Clicked, YMKInstallTrack_Installed, YMKInstallTrack_Uninstalled
	};

	public YMKInstallTrackEvent(final STATUS status) {
		super(status.toString());

		Map<String, String> map = new HashMap<>();
		map.put("Country", Locale.getDefault().getCountry());
		setParams(map);
	}

}
