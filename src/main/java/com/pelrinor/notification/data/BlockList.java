/*
 * A process-wide singleton holding a mutable set of package names, which callers read and edit
 * directly through the returned set.
 */
package com.pelrinor.notification.data;

import java.util.HashSet;
import java.util.Set;

/**
 * The packages whose notifications are never forwarded.
 */
public class BlockList {
	private static final BlockList instance = new BlockList();
	private final Set<String> blockList = new HashSet<String>();

	public static BlockList getInstance() {
		return instance;
	}

	public Set<String> getBlockList() {
		return blockList;
	}
}
