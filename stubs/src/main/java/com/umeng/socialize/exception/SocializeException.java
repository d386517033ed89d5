package com.umeng.socialize.exception;

/**
 * Stand-in for the share SDK's error type.
 */
public class SocializeException extends Exception {
}
