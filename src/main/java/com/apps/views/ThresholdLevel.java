/*
 * Three threshold levels declared from high to low, so ordinal order follows that.
 */
package com.apps.views;

public enum ThresholdLevel{
	HIGH,MEDUIM,LOW;
}
