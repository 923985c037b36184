package com.calvara.app.tracking;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base of the tracking event messages: each writes its fields in protobuf wire format (proto3
 * rules: fields holding their default value are left out).
 */
abstract class ProtoMessage {

    abstract void writeTo(CodedOutputStream out) throws IOException;

    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            writeTo(out);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            // Writing to memory does not fail.
            throw new IllegalStateException(e);
        }
    }

    static void writeString(CodedOutputStream out, int field, String value) throws IOException {
        if (value != null && !value.isEmpty()) {
            out.writeString(field, value);
        }
    }

    static void writeInt(CodedOutputStream out, int field, int value) throws IOException {
        if (value != 0) {
            out.writeInt32(field, value);
        }
    }

    static void writeFloat(CodedOutputStream out, int field, float value) throws IOException {
        if (value != 0f) {
            out.writeFloat(field, value);
        }
    }

    static void writeMessage(CodedOutputStream out, int field, ProtoMessage message) throws IOException {
        if (message != null) {
            out.writeByteArray(field, message.toByteArray());
        }
    }
}
