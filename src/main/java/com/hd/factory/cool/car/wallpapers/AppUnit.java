/*
 * Plain holder for one app's name, package, icon address and installed flag, filled field by field
 * with no checks.
 */
package com.hd.factory.cool.car.wallpapers;

/**
 * One app of the apps server's lists. The native library fills the first three fields;
 * installed is 1 when the package is on the device, else 0.
 */
public class AppUnit {
	public String appName;
	public String appPKGName;
	public String appIconURL;
	public int installed;
}
