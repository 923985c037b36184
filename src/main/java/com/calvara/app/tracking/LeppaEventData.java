/*
 * Carries the count and interval of the limiter-off event as protobuf int32 fields 1 and 2, filled
 * through a builder whose build returns its single instance.
 */
package com.calvara.app.tracking;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * The click limiter switched off.
 */
final class LeppaEventData extends ProtoMessage {
    private int count;
    private int interval;

    private LeppaEventData() {
    }

    static LeppaEventDataBuilder newBuilder() {
        return new LeppaEventDataBuilder();
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        // Zero values are left out, so a count of 0 and a count that was never set encode to the
        // same bytes.
        writeInt(out, 1, count);
        writeInt(out, 2, interval);
    }

    static final class LeppaEventDataBuilder {
        private final LeppaEventData message = new LeppaEventData();

        LeppaEventDataBuilder setCount(int value) {
            message.count = value;
            return this;
        }

        LeppaEventDataBuilder setInterval(int value) {
            message.interval = value;
            return this;
        }

        LeppaEventData build() {
            return message;
        }
    }
}
