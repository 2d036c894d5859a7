/*
 * Stand-in for OkGo's com.lzy.okgo.model.Response: the converted body, or the failure, of one call.
 */
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final int code;
    private final String message;
    private final Throwable exception;

    public Response(T body, int code, String message, Throwable exception) {
        this.body = body;
        this.code = code;
        this.message = message;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    /** The HTTP reason phrase, or the failure's message when no reply came. */
    public String message() {
        if (message != null && !message.isEmpty()) return message;
        return exception == null ? null : String.valueOf(exception.getMessage());
    }

    public Throwable getException() {
        return exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }
}
