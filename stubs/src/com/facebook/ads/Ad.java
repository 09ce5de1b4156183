package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network (an ad service, see README): an ad.
 */
public interface Ad {
}
