/*
 * Records one ad impression with its revenue figures and ad network details; the builder sets 21
 * fields, and writeTo writes them as protobuf fields 1 to 21 in the order they are declared. Most
 * fields are strings and are skipped when null or empty, while ecpm2 is int32, expectCpm a float
 * and sdkType an enum number, each left out when it is zero.
 */
package com.calvara.app.tracking;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * An ad impression with its revenue.
 */
final class ImpressionEventData extends ProtoMessage {
    private String placementName = "";
    private String vendor = "";
    private String adType = "";
    /**
     * ecpm and the revenue values are kept as strings, so they go on the wire in whatever text
     * form the caller gives, with no rounding here.
     */
    private String ecpm = "";
    private String revenuePrecise = "";
    private String placementId = "";
    private String revenuePreciseV = "";
    private String eventId = "";
    private String eventExt = "";
    private String network = "";
    private String networkOrder = "";
    private String networkFb = "";
    private String appId = "";
    /**
     * The string ecpm and this int ecpm2 are separate values, written on their own as fields 4 and
     * 14.
     */
    private int ecpm2;
    /**
     * Stored as a 32-bit float, so 0 and -0 are both left out, and a value such as 1.23 is kept as
     * its nearest float.
     */
    private float expectCpm;
    private String eventTitle = "";
    private String eventContent = "";
    private String currency = "";
    private String pricingType = "";
    /**
     * Null by default, and then field 20 is absent.
     */
    private SdkType sdkType;
    private String platform = "";

    private ImpressionEventData() {
    }

    static ImpressionEventDataBuilder newBuilder() {
        return new ImpressionEventDataBuilder();
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        // These numbers are the wire identity of each field: a protobuf reader decodes by number,
        // not by position, so renumbering a field changes its meaning.
        writeString(out, 1, placementName);
        writeString(out, 2, vendor);
        writeString(out, 3, adType);
        writeString(out, 4, ecpm);
        writeString(out, 5, revenuePrecise);
        writeString(out, 6, placementId);
        writeString(out, 7, revenuePreciseV);
        writeString(out, 8, eventId);
        writeString(out, 9, eventExt);
        writeString(out, 10, network);
        writeString(out, 11, networkOrder);
        writeString(out, 12, networkFb);
        writeString(out, 13, appId);
        writeInt(out, 14, ecpm2);
        // Written with the fixed 32-bit float wire type, four bytes after the tag, unlike the
        // varint ints.
        writeFloat(out, 15, expectCpm);
        writeString(out, 16, eventTitle);
        writeString(out, 17, eventContent);
        writeString(out, 18, currency);
        writeString(out, 19, pricingType);
        if (sdkType != null) {
            // UNKNOWN_TYPE has number 0 and writeInt drops it, so it reads back the same as an
            // unset SDK, while MAX writes 2.
            writeInt(out, 20, sdkType.number);
        }
        // platform ends the list as field 21; protobuf accepts fields in any order, but here they
        // stay ascending.
        writeString(out, 21, platform);
    }

    static final class ImpressionEventDataBuilder {
        /**
         * The builder owns one instance and build returns it, so setters called afterwards still
         * reach the built message.
         */
        private final ImpressionEventData message = new ImpressionEventData();

        ImpressionEventDataBuilder setPlacementName(String value) {
            message.placementName = value;
            return this;
        }

        ImpressionEventDataBuilder setVendor(String value) {
            message.vendor = value;
            return this;
        }

        ImpressionEventDataBuilder setAdType(String value) {
            message.adType = value;
            return this;
        }

        ImpressionEventDataBuilder setEcpm(String value) {
            message.ecpm = value;
            return this;
        }

        ImpressionEventDataBuilder setRevenuePrecise(String value) {
            message.revenuePrecise = value;
            return this;
        }

        ImpressionEventDataBuilder setPlacementId(String value) {
            message.placementId = value;
            return this;
        }

        ImpressionEventDataBuilder setRevenuePreciseV(String value) {
            message.revenuePreciseV = value;
            return this;
        }

        ImpressionEventDataBuilder setEventId(String value) {
            message.eventId = value;
            return this;
        }

        ImpressionEventDataBuilder setEventExt(String value) {
            message.eventExt = value;
            return this;
        }

        ImpressionEventDataBuilder setNetwork(String value) {
            message.network = value;
            return this;
        }

        ImpressionEventDataBuilder setNetworkOrder(String value) {
            message.networkOrder = value;
            return this;
        }

        ImpressionEventDataBuilder setNetworkFb(String value) {
            message.networkFb = value;
            return this;
        }

        ImpressionEventDataBuilder setAppId(String value) {
            message.appId = value;
            return this;
        }

        ImpressionEventDataBuilder setEcpm2(int value) {
            message.ecpm2 = value;
            return this;
        }

        ImpressionEventDataBuilder setExpectCpm(float value) {
            message.expectCpm = value;
            return this;
        }

        ImpressionEventDataBuilder setEventTitle(String value) {
            message.eventTitle = value;
            return this;
        }

        ImpressionEventDataBuilder setEventContent(String value) {
            message.eventContent = value;
            return this;
        }

        ImpressionEventDataBuilder setCurrency(String value) {
            message.currency = value;
            return this;
        }

        ImpressionEventDataBuilder setPricingType(String value) {
            message.pricingType = value;
            return this;
        }

        ImpressionEventDataBuilder setSdkType(SdkType value) {
            message.sdkType = value;
            return this;
        }

        ImpressionEventDataBuilder setPlatform(String value) {
            message.platform = value;
            return this;
        }

        ImpressionEventData build() {
            return message;
        }
    }
}
