/*
 * Names status 417 as the server's answer for an empty library.
 */
package cz.cynobex.mobile.app.palm.utils;

public class PalmHTTPResponseCodes {
    public static final int EMPTY_LIBRARY = 417;
}
