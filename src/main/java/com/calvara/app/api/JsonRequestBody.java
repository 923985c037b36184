/*
 * RequestBody that sends a JSON string with a fixed "application/json; charset=utf-8" type.
 * writeTo encodes the string as UTF-8 each time it is called, so repeated writes produce the same
 * bytes. contentLength is not overridden, so OkHttp's default of -1 (length unknown) applies.
 */
package com.calvara.app.api;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;

// json格式 RequestBody
public class JsonRequestBody extends RequestBody {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private String json;

    public JsonRequestBody(@NonNull String json) {
        this.json = json;
    }

    public static JsonRequestBody of(@NonNull String json) {
        return new JsonRequestBody(json);
    }

    public String getJson() {
        return json;
    }

    @Override
    public MediaType contentType() {
        return JSON_TYPE;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // getBytes with a charset name declares UnsupportedEncodingException, which fits this
        // method's throws IOException.
        byte[] content = json.getBytes("UTF-8");
        Objects.requireNonNull(content, "content == null");
        Util.checkOffsetAndCount(content.length, 0, content.length);
        sink.write(content, 0, content.length);
    }
}
