package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (an ad service, see README): a banner's size.
 */
public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
