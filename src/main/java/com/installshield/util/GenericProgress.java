/*
 * Empty type that the write methods take and pass along.
 */
package com.installshield.util;

public class GenericProgress
{
}
