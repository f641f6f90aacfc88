/*
 * Origin and size of a screen rectangle; toString prints, for example, "(10,20) 300x200".
 */
package com.calvaria.vnc.koder;

/** An update rectangle of the host's screen, in pixels. */
public class Rect {
	public static class Point {
		public int x;
		public int y;
	}

	public Point origin = new Point();
	public Size size = new Size();

	@Override
	public String toString() {
		return "(" + origin.x + "," + origin.y + ") " + size;
	}
}
