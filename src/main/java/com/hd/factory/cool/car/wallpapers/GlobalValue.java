/*
 * Application-wide holder for the chosen category name; it starts as AcvBase.CATEGORY_NAME and
 * keeps the last value set for the life of the process.
 */
package com.hd.factory.cool.car.wallpapers;

import android.app.Application;

import com.hd.factory.cool.car.wallpapers.acv.AcvBase;

/**
 * The application object. It carries the category chosen on the categories screen to the
 * category screen.
 */
public class GlobalValue extends Application {
	String categoryName = AcvBase.CATEGORY_NAME;

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryName() {
		return categoryName;
	}
}
