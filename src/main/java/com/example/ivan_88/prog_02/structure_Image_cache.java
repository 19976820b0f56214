/*
 * Pairs a source string with a Bitmap, both null until set. Setting one leaves the other
 * unchanged.
 */
package com.example.ivan_88.prog_02;

import android.graphics.Bitmap;

public class structure_Image_cache {
	private String src		= null;
	private Bitmap bitmap	= null;

	public Bitmap getBitmap() {
		return bitmap;
	}
	public String getSrc() {
		return src;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public void setSrc(String src) {
		this.src = src;
	}

}
