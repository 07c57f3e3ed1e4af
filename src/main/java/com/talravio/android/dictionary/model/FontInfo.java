/*
 * Immutable font style that renders as an inline CSS declaration list.
 */
package com.talravio.android.dictionary.model;

public class FontInfo {

	private final String family;
	private final boolean bold;
	private final boolean italic;
	private final boolean underline;
	private final String colorName;

	public FontInfo(String family, boolean bold, boolean italic, boolean underline, String colorName) {
		super();
		this.family = family;
		this.bold = bold;
		this.italic = italic;
		this.underline = underline;
		this.colorName = colorName;
	}

	/**
	 * Example: ("Arial", true, false, false, "red") gives "font-family: Arial; font-weight: bold;
	 * color: red; " with a trailing space; null family or color and false flags add nothing, so
	 * all unset gives "".
	 */
	public String toCss()
	{
		StringBuilder b = new StringBuilder();
		if (this.family != null) append(b, "font-family", this.family);
		if (this.bold) append(b, "font-weight", "bold");
		if (this.italic) append(b, "font-style", "italic");
		if (this.underline) append(b, "text-decoration", "underline");
		if (this.colorName != null) append(b, "color", this.colorName);
		return b.toString();
	}

	private void append(StringBuilder b, String property, String value)
	{
		// The value is appended as is, without quoting or escaping.
		b.append(property).append(": ").append(value).append("; ");
	}
}
