/*
 * Adds addObject, which appends to the end of the inherited list.
 */
package com.calvaria.vnc.koder;

public class NSMutableArray extends NSArray {

	public void addObject(Object object) {
		objects.add(object);
	}
}
