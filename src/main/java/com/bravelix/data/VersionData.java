/*
 * Holds three strings, version, status and url, with no behaviour.
 */
package com.bravelix.data;

public class VersionData {
	public String version;
	public String status;
	public String url;
}
