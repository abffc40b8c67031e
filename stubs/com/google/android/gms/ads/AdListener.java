// Stand-in for the ad service's listener: no ad is ever loaded, so nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
