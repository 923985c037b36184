package com.calvara.app.base.api.response;

/**
 * JSON envelope of every API answer: {"meta":{..}, "header":{..}, "error":{..}, "data":..}.
 * HttpManager's callback reads error.code, the app's ApiTask reads header.code and the request
 * package's BaseConnection reads meta.code; 200 means success in each.
 */
public class ApiResponse<T> {

    public Status meta;

    public Status header;

    public ErrorInfo error;

    public T data;

    public static class Status {
        public int code;
        public String message;

        @Override
        public String toString() {
            return "{code=" + code + ", message=" + message + "}";
        }
    }

    public static class ErrorInfo {
        public int code;
        public String message;
        public String errorType;

        @Override
        public String toString() {
            return "{code=" + code + ", message=" + message + ", errorType=" + errorType + "}";
        }
    }

    @Override
    public String toString() {
        return "ApiResponse{meta=" + meta + ", header=" + header + ", error=" + error + ", data=" + data + "}";
    }
}
