package com.yd.base.adapter;

/**
 * Holds the adapter whose ad an AdContainerLayout shows.
 */
public class AdapterHolder {
}
