/*
 * Thrown by putOther when localFile is none of the types it handles.
 */
package com.installshield.archive;

public class UnknownResourceTypeException extends Exception
{
	public UnknownResourceTypeException(String message) {
		super(message);
	}
}
