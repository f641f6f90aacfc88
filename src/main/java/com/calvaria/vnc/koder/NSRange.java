/*
 * A start index and a length, used by NSData.subdataWithRange.
 */
package com.calvaria.vnc.koder;

/** The bytes from loc, len of them. */
public class NSRange {
	public int loc;
	public int len;
}
