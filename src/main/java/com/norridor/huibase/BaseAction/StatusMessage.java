package com.norridor.huibase.BaseAction;

/**
 * The plain reply of most endpoints: status 1 means success, any other value a failure. Besides
 * the text shown to the user, message sometimes carries data (the MD5 of an SMS code, a stored
 * avatar path, an id forwarded to the next request).
 */
public class StatusMessage {

    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
