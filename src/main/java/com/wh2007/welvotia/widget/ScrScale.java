/*
 * Public mutable holder of two boolean flags and start and end coordinates for two points, with
 * scaling on by default.
 */
package com.wh2007.welvotia.widget;

public class ScrScale {

	public boolean mbScale = true;
	public boolean mbDoubleClick = false;

	public float mStartX0 = 0.0f;
	public float mStartY0 = 0.0f;

	public float mEndX0 = 0.0f;
	public float mEndY0 = 0.0f;

	public float mStartX1 = 0.0f;
	public float mStartY1 = 0.0f;

	public float mEndX1 = 0.0f;
	public float mEndY1 = 0.0f;
}
