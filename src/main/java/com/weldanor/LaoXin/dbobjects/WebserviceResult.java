/*
 * Wraps a service reply: a result code, a message, and an untyped payload that callers cast.
 */
package com.weldanor.LaoXin.dbobjects;

public class WebserviceResult {
	public int resultCode;
	public String resultMessege;
	public Object resultObjects;
}
