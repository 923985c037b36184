/*
 * Builds the header that every event carries: six strings and an int timestamp, set through the
 * builder and written by writeTo as protobuf fields 1 to 7 in the order they are declared.
 */
package com.calvara.app.tracking;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * Header common to every tracking event.
 */
final class CommonInfo extends ProtoMessage {
    private String deviceId = "";
    private String appId = "";
    private String osVersion = "";
    /**
     * Written as int32, so 0 is left out, and a negative value would take the ten-byte varint form
     * that protobuf uses for negative int32.
     */
    private int timestamp;
    private String networkType = "";
    private String messageId = "";
    private String formatVersion = "";

    private CommonInfo() {
    }

    static CommonInfoBuilder newBuilder() {
        return new CommonInfoBuilder();
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        // A string field is skipped when it is null or empty, so a reader cannot tell an unset id
        // from an empty one.
        writeString(out, 1, deviceId);
        writeString(out, 2, appId);
        writeString(out, 3, osVersion);
        writeInt(out, 4, timestamp);
        writeString(out, 5, networkType);
        writeString(out, 6, messageId);
        writeString(out, 7, formatVersion);
    }

    static final class CommonInfoBuilder {
        /**
         * build hands back this same instance, so setters called after build change the header
         * that was already handed out.
         */
        private final CommonInfo message = new CommonInfo();

        CommonInfoBuilder setDeviceId(String value) {
            message.deviceId = value;
            return this;
        }

        CommonInfoBuilder setAppId(String value) {
            message.appId = value;
            return this;
        }

        CommonInfoBuilder setOsVersion(String value) {
            message.osVersion = value;
            return this;
        }

        CommonInfoBuilder setTimestamp(int value) {
            message.timestamp = value;
            return this;
        }

        CommonInfoBuilder setNetworkType(String value) {
            message.networkType = value;
            return this;
        }

        CommonInfoBuilder setMessageId(String value) {
            message.messageId = value;
            return this;
        }

        CommonInfoBuilder setFormatVersion(String value) {
            message.formatVersion = value;
            return this;
        }

        CommonInfo build() {
            return message;
        }
    }
}
