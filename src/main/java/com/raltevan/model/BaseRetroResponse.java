package com.raltevan.model;

/**
 * Reply envelope of most Retrofit calls: {status, message, result}.
 */
public class BaseRetroResponse<T> {
    private boolean status;
    private String message;
    private T result;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
