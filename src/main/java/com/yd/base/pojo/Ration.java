/*
 * One parsed network entry: typeKey selects the adapter, and adplaces starts as an empty list.
 */
package com.yd.base.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * One network of a media's configuration: its adapter key (such as "s2s_1"), its ad places, and
 * for splashes whether the native form is used.
 */
public class Ration {
	public String typeKey;
	public List<AdPlace> adplaces = new ArrayList<AdPlace>();
	public int isNative;
}
