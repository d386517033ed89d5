/*
 * Holds a user record of uid, status and username, all kept as strings.
 */
package com.bravelix.data;

public class UserIdData {
	public String uid;
	public String status;
	public String username;
}
