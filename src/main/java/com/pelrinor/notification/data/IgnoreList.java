/*
 * A process-wide singleton with two mutable package-name sets, returned directly so that callers
 * edit them in place. Both start empty, and this class neither fills nor saves them.
 */
package com.pelrinor.notification.data;

import java.util.HashSet;
import java.util.Set;

/**
 * The packages whose notifications the user chose to ignore, and those excluded from the choice.
 */
public class IgnoreList {
	private static final IgnoreList instance = new IgnoreList();
	private final Set<String> ignoreList = new HashSet<String>();
	private final Set<String> exclusionList = new HashSet<String>();

	public static IgnoreList getInstance() {
		return instance;
	}

	public Set<String> getIgnoreList() {
		return ignoreList;
	}

	public Set<String> getExclusionList() {
		return exclusionList;
	}
}
