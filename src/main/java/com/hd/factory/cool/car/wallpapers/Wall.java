package com.hd.factory.cool.car.wallpapers;

/**
 * Element type of the native getPageData, which nothing calls.
 */
public class Wall {
}
