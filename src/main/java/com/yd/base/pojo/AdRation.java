/*
 * Parsed configuration; rations starts as an empty list rather than null.
 */
package com.yd.base.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * A media's configuration: ret -1 when its region is blocked, and its networks in order of
 * preference.
 */
public class AdRation {
	public int ret;
	public List<Ration> rations = new ArrayList<Ration>();
}
