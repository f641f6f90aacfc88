/*
 * Width and height; toString gives, for example, "640x480".
 */
package com.calvaria.vnc.koder;

public class Size {
	public int width;
	public int height;

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
