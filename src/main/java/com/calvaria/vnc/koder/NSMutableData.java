/*
 * Starts empty or as a copy and grows through appendData, which builds a new array each time: 3
 * bytes plus 2 gives 5.
 */
package com.calvaria.vnc.koder;

import java.util.Arrays;

public class NSMutableData extends NSData {

	public NSMutableData() {
	}

	public NSMutableData(NSData source) {
		super(source);
	}

	public void appendData(NSData other) {
		byte[] joined = Arrays.copyOf(bytes, bytes.length + other.length());
		System.arraycopy(other.bytes, 0, joined, bytes.length, other.length());
		bytes = joined;
	}
}
