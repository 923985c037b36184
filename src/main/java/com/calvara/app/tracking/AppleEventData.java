/*
 * Carries the two numbers of the limiter-on event: the builder fills a single instance, and
 * writeTo writes code and duration as protobuf int32 fields 1 and 2.
 */
package com.calvara.app.tracking;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * The click limiter switched on.
 */
final class AppleEventData extends ProtoMessage {
    private int code;
    private int duration;

    private AppleEventData() {
    }

    static AppleEventDataBuilder newBuilder() {
        return new AppleEventDataBuilder();
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        // A zero code or duration is left out of the bytes, so a reader gets the default 0 either
        // way.
        writeInt(out, 1, code);
        writeInt(out, 2, duration);
    }

    static final class AppleEventDataBuilder {
        private final AppleEventData message = new AppleEventData();

        AppleEventDataBuilder setCode(int value) {
            message.code = value;
            return this;
        }

        AppleEventDataBuilder setDuration(int value) {
            message.duration = value;
            return this;
        }

        AppleEventData build() {
            return message;
        }
    }
}
