package org.fenbevo.core.net.http;

/**
 * An HTTP request that failed. The code is the response's status, or a code under 100 when no
 * response came, such as on a network failure.
 */
public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final int NETWORK_ERROR = 0;

    private final int code;

    public HttpException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
