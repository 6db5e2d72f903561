package com.raltevan.model;

/**
 * Reply envelope of the list calls: {response, message, result}.
 */
public class GlobalRetroResponse<T> {
    private boolean response;
    private String message;
    private T result;

    public boolean isResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
