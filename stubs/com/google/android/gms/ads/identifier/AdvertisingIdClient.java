// Stand-in for the ad library's advertising id client: ad services are not rebuilt here. It answers
// as a device on which the user has limited ad tracking: the zeroed id, tracking limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {

	public static Info getAdvertisingIdInfo(Context context) {
		return new Info();
	}

	public static class Info {
		public String getId() {
			return "00000000-0000-0000-0000-000000000000";
		}

		public boolean isLimitAdTrackingEnabled() {
			return true;
		}
	}
}
