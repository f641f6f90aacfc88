/*
 * A read-only list of objects; subclasses add to the protected backing list.
 */
package com.calvaria.vnc.koder;

import java.util.ArrayList;

public class NSArray {
	protected final ArrayList<Object> objects = new ArrayList<Object>();

	public int size() {
		return objects.size();
	}

	public Object get(int index) {
		return objects.get(index);
	}
}
