/*
 * Maps local touch coordinates to remote ones by subtracting an offset and dividing by the product
 * of two scale factors, truncating to int; e.g. offset 100, scale 2, scaleBase 1.5 and x 400 give
 * (400 - 100) / 3 = 100.
 */
package com.wh2007.welvotia.mark;

import app.net.util.KeyPacker;

import java.io.Serializable;

public class MarkScale implements Serializable {
	private int scaleX = 0;
	private int scaleY = 0;
	private float scale = 1.0f;
	private float scaleBase = 1.0f;


	public MarkScale() {
		super();
	}
	public MarkScale(final int scaleX, final int scaleY, final float scale, final float scaleBase) {
		super();
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.scale = scale;
		this.scaleBase = scaleBase;
	}

	public int convertX(float x) {
		return (int) ((x - scaleX) / (scale * scaleBase));
	}
	public int convertY(float y) {
		return (int) ((y - scaleY) / (scale * scaleBase));
	}
	/**
	 * Packs both converted values into one int, which parsePen unpacks into its low and high
	 * shorts.
	 */
	public int getCombineConvertXY(float x, float y) {
		return KeyPacker.packShorts(convertX(x), convertY(y));
	}

	//Copy
	public MarkScale getCopy() {
		return new MarkScale(scaleX, scaleY, scale, scaleBase);
	}
	public void setScaleParam(final int x, final int y, final float lScale, final float lScaleBase) {
		scaleX = x;
		scaleY = y;
		scale = lScale;
		scaleBase = lScaleBase;
	}
}
