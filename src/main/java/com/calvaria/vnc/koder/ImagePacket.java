/*
 * Pairs encoded JPEG bytes with the Rect whose origin says where to draw them.
 */
package com.calvaria.vnc.koder;

/** One screen update: a JPEG and the rectangle of the screen it covers. */
public class ImagePacket {
	public Rect rect;
	public byte[] jpeg;

	public ImagePacket(Rect rect, byte[] jpeg) {
		this.rect = rect;
		this.jpeg = jpeg;
	}
}
