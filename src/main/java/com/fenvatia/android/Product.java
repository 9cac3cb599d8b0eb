package com.fenvatia.android;

public class Product {
	/** The product's hidden mark, appended to the device code before the key is computed. */
	public static final String REG_MARK = "REG_MARK_PLACEHOLDER";
}
