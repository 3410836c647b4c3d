/*
 * Holds just the nested impression-error enum.
 */
package com.chartboost.sdk.Model;

/**
 * Stand-in for Chartboost's error type: the one error its stand-in SDK reports.
 */
public class CBError {
	public enum CBImpressionError {
		NO_AD_FOUND
	}
}
