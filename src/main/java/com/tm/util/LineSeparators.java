/*
 * Shared byte sequences for a single and a double CRLF line break.
 */
package com.tm.util;

public abstract class LineSeparators {

    public static final byte[] CRLF = "\r\n".getBytes();

    public static final byte[] DOUBLE_CRLF = "\r\n\r\n".getBytes();
}
