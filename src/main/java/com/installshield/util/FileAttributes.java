/*
 * Empty Serializable type, so index entries that hold one can be serialized.
 */
package com.installshield.util;

import java.io.Serializable;

public class FileAttributes implements Serializable
{
}
