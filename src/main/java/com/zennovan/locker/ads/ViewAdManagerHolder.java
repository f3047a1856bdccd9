/*
 * Wraps one ViewAdManager reference in a final field.
 */
package com.zennovan.locker.ads;

class ViewAdManagerHolder {
	final ViewAdManager manager;
	ViewAdManagerHolder(ViewAdManager manager) { this.manager = manager; }
}
