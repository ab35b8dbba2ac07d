/*
 * Immutable Header built from a name, a value and optional pre-parsed elements, for use wherever
 * an org.apache.http Header is required.
 */
package com.garbeno.http;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;
import org.apache.http.message.BasicHeaderValueParser;

/**
 * 一个 HTTP 头（名与值）
 */
public class XHeader implements Header {
	private final String name;
	private final String value;
	private final HeaderElement[] elements;

	/**
	 * elements 为 null 时由值解析
	 */
	public XHeader(String name, String value, HeaderElement[] elements) {
		this.name = name;
		this.value = value;
		this.elements = elements;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public HeaderElement[] getElements() throws ParseException {
		// Supplied elements take precedence over the value. With neither, an empty array is
		// returned instead of null.
		if (elements != null) {
			return elements;
		}
		if (value == null) {
			return new HeaderElement[0];
		}
		// The value is parsed again on each call and not cached. For example, "a=1, b" splits at
		// the comma into two elements.
		return BasicHeaderValueParser.parseElements(value, null);
	}

	@Override
	public String toString() {
		return name + ": " + value;
	}
}
