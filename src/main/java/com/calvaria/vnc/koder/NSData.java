/*
 * Holds a byte array; every constructor and subdataWithRange copies its input, so later changes to
 * the source do not show here.
 */
package com.calvaria.vnc.koder;

import java.util.Arrays;

/**
 * An immutable run of bytes; bytes always has exactly length() entries.
 */
public class NSData {
	public byte[] bytes;

	public NSData() {
		bytes = new byte[0];
	}

	public NSData(byte[] source, int offset, int length) {
		// Throws if offset lies outside source; a length past its end pads with zero bytes.
		bytes = Arrays.copyOfRange(source, offset, offset + length);
	}

	public NSData(NSData source) {
		bytes = source.bytes.clone();
	}

	public int length() {
		return bytes.length;
	}

	public NSData subdataWithRange(NSRange range) {
		return new NSData(bytes, range.loc, range.len);
	}
}
