package com.obnoria.erp.helpers;

import java.lang.reflect.Field;

/**
 * Reflection look-ups that also search the superclasses.
 */
public class ReflectionHelper {

	/**
	 * Field declared with that name by clazz or the nearest of its superclasses; null when none
	 * declares it.
	 */
	public static Field getFieldWithSupers(Class<?> clazz, String fieldName) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				// getDeclaredField also finds private fields, but only those c itself declares.
				// Interfaces are not searched.
				return c.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}
}
