/*
 * Callback with one no-argument method, unbunding, for implementers to handle.
 */
package com.pelrinor.inteface;

public interface UnbundingInterface {
	public void unbunding();
}
