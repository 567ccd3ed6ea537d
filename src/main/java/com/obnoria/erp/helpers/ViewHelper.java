package com.obnoria.erp.helpers;

import android.util.AttributeSet;

/**
 * Helpers for custom views.
 */
public class ViewHelper {

	/**
	 * Value of the layout XML attribute with that name, in any namespace (custom attributes are
	 * read by name, no styleable declares them). Null when absent, or IllegalArgumentException
	 * when absent and required.
	 */
	public static String getAttribute(AttributeSet attrs, String name, boolean required) {
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				// getAttributeName gives the name without its namespace, so "title" matches
				// android:title and app:title alike. The first match wins.
				if (name.equals(attrs.getAttributeName(i))) {
					return attrs.getAttributeValue(i);
				}
			}
		}
		if (required) {
			throw new IllegalArgumentException("Attribute '" + name + "' is required");
		}
		return null;
	}
}
