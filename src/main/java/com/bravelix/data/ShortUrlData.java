/*
 * Holds a short-link response: a status code and text, plus one nested Data record.
 */
package com.bravelix.data;

public class ShortUrlData {
	public Data data;
	public int status_code;
	public String status_txt;
	public class Data{
		public String global_hash;
		public String hash;
		public String long_url;
		public int new_hash;
		public String url;
	}
}
