package org.geometerplus.zlibrary.core.network;

/**
 * A failed request: Code is the HTTP status, or 0 when the network itself failed.
 */
public class ZLNetworkException extends Exception {
    public final int Code;

    public ZLNetworkException(int code, String message, Throwable cause) {
        super(message, cause);
        Code = code;
    }
}
