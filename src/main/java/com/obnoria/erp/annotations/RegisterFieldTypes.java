/*
 * The two register field kinds: dimension and resource.
 */
package com.obnoria.erp.annotations;

public enum RegisterFieldTypes {
	DIMENSION,
	RESOURCE,
}
