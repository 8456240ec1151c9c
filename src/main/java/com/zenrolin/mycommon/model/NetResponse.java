package com.zenrolin.mycommon.model;

/**
 * 接口返回: statusCode 1 and success mean it worked; data holds the answer.
 */
public class NetResponse<T> {
    private int statusCode;
    private boolean success;
    private String message;
    private T data;

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
