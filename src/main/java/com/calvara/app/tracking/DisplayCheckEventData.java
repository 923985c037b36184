/*
 * Describes one check of whether an ad may be shown: placement, ad type, SDK, app id and extra
 * data, written by writeTo as protobuf fields 1 to 5, with the SDK written as its number.
 */
package com.calvara.app.tracking;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * A check whether an ad may be shown.
 */
final class DisplayCheckEventData extends ProtoMessage {
    private String placementName = "";
    private String adType = "";
    /**
     * Null by default, and a null sdkType writes nothing for field 3.
     */
    private SdkType sdkType;
    private String appId = "";
    private String eventExt = "";

    private DisplayCheckEventData() {
    }

    static DisplayCheckEventDataBuilder newBuilder() {
        return new DisplayCheckEventDataBuilder();
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        // Null or empty strings are left out, which keeps the encoded check small.
        writeString(out, 1, placementName);
        writeString(out, 2, adType);
        if (sdkType != null) {
            // writeInt drops zero, so SdkType.UNKNOWN_TYPE (0) is left out just like null, while
            // ADMOB writes 3.
            writeInt(out, 3, sdkType.number);
        }
        writeString(out, 4, appId);
        writeString(out, 5, eventExt);
    }

    static final class DisplayCheckEventDataBuilder {
        /**
         * Each builder owns one instance, and build returns it directly rather than a copy.
         */
        private final DisplayCheckEventData message = new DisplayCheckEventData();

        DisplayCheckEventDataBuilder setPlacementName(String value) {
            message.placementName = value;
            return this;
        }

        DisplayCheckEventDataBuilder setAdType(String value) {
            message.adType = value;
            return this;
        }

        DisplayCheckEventDataBuilder setSdkType(SdkType value) {
            message.sdkType = value;
            return this;
        }

        DisplayCheckEventDataBuilder setAppId(String value) {
            message.appId = value;
            return this;
        }

        DisplayCheckEventDataBuilder setEventExt(String value) {
            message.eventExt = value;
            return this;
        }

        DisplayCheckEventData build() {
            return message;
        }
    }
}
