package com.obnoria.erp.extensions.exchange;

/**
 * PTP header: sent as "name: value" followed by CRLF.
 */
public class Header {
	private String name;
	private String value;

	public Header(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Throws NumberFormatException for text that is not a decimal int, e.g. a value above
	 * 2147483647.
	 */
	public int getValueAsInt() {
		return Integer.parseInt(value);
	}

	public long getValueAsLong() {
		return Long.parseLong(value);
	}

	/**
	 * E.g. name "compressed" and value "true" give "compressed: true\r\n".
	 */
	public String getHeaderString() {
		return name + ": " + value + "\r\n";
	}
}
