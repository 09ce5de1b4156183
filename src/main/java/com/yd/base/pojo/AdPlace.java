/*
 * Plain holder for the four parsed string fields of one ad place.
 */
package com.yd.base.pojo;

/**
 * A network's ad place: its id, the network's app id, its advertiser and its ad type.
 */
public class AdPlace {
	public String adPlaceId;
	public String appId;
	public String advertiserId;
	public String type;
}
