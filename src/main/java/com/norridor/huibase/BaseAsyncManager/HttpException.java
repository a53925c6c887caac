package com.norridor.huibase.BaseAsyncManager;

/**
 * A failed request (no connection, error status) or a reply that cannot be parsed.
 */
public class HttpException extends Exception {

    /** HTTP status of the reply, or -1 when there was no reply. */
    private final int code;

    public HttpException(String message, Throwable cause) {
        this(-1, message, cause);
    }

    public HttpException(int code, String message) {
        this(code, message, null);
    }

    public HttpException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
