// Plain stand-in for the ad client, which is not served: an ad service is not rebuilt here,
// so no ad is ever ready and show() has nothing to show.
package com.dexati.adclient;

import android.app.Application;

public class AdMobManager {
	public static boolean isReady(Application application) {
		return false;
	}

	public static void show() {
	}
}
