/*
 * Stand-in for the OPC UA stack's LocalizedText (served by no registry here): a text
 * without a locale.
 */
package org.opcfoundation.ua.builtintypes;

import java.util.Locale;

public class LocalizedText {

	public static final Locale NO_LOCALE = Locale.ROOT;

	public final String text;

	/**
	 * The stub keeps only the text, unlike the stack's LocalizedText, which also carries a locale.
	 */
	public LocalizedText(String text) {
		this.text = text;
	}
}
