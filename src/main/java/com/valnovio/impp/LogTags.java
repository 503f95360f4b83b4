/*
 * Holds one constant: a bracketed tag string for log messages.
 */
package com.valnovio.impp;

public class LogTags {
	public static final String GLOBAL = "[IMPP]";
}
