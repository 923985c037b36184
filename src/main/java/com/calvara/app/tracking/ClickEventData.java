/*
 * Holds the five strings of one ad-click event, set through the builder and written by writeTo as
 * protobuf string fields 1 to 5 in the order they are declared.
 */
package com.calvara.app.tracking;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * An ad click.
 */
final class ClickEventData extends ProtoMessage {
    /**
     * Every field starts empty, so writeString skips any field that is never set and it never
     * reaches the wire.
     */
    private String adType = "";
    private String vendor = "";
    private String placementName = "";
    private String placementId = "";
    private String eventExt = "";

    private ClickEventData() {
    }

    static ClickEventDataBuilder newBuilder() {
        return new ClickEventDataBuilder();
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        // A null passed to any setter is skipped in the same way as an empty string.
        writeString(out, 1, adType);
        writeString(out, 2, vendor);
        writeString(out, 3, placementName);
        writeString(out, 4, placementId);
        writeString(out, 5, eventExt);
    }

    static final class ClickEventDataBuilder {
        /**
         * The builder wraps one instance and build returns that instance, not a copy, so setters
         * called after build still change the message it returned.
         */
        private final ClickEventData message = new ClickEventData();

        ClickEventDataBuilder setAdType(String value) {
            message.adType = value;
            return this;
        }

        ClickEventDataBuilder setVendor(String value) {
            message.vendor = value;
            return this;
        }

        ClickEventDataBuilder setPlacementName(String value) {
            message.placementName = value;
            return this;
        }

        ClickEventDataBuilder setPlacementId(String value) {
            message.placementId = value;
            return this;
        }

        ClickEventDataBuilder setEventExt(String value) {
            message.eventExt = value;
            return this;
        }

        ClickEventData build() {
            return message;
        }
    }
}
