/*
 * One global switch, read by the wallpaper screen.
 */
package com.hd.factory.cool.car.wallpapers;

public class MyDatas {
	/**
	 * True shows the banner space and the back button on the wallpaper screen.
	 */
	public static boolean isShowAD4Check = true;
}
