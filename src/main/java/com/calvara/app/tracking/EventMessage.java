/*
 * Wraps one tracking event: writeTo writes the type as enum field 1, then the common header and
 * each payload that was set as length-delimited nested messages in fields 2 to 7. setType does not
 * check which payloads are set, so the type and the parts are chosen through separate setter
 * calls.
 */
package com.calvara.app.tracking;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * One tracking event: its type, the common header and the data of that type.
 */
final class EventMessage extends ProtoMessage {
    private EventType type;
    private CommonInfo commonInfo;
    private ClickEventData click;
    private AppleEventData apple;
    private LeppaEventData leppa;
    private DisplayCheckEventData adsShouldDisplay;
    private ImpressionEventData impression;

    private EventMessage() {
    }

    static EventMessageBuilder newBuilder() {
        return new EventMessageBuilder();
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        if (type != null) {
            // Unlike writeInt, this writes the number even when it is 0; every EventType number is
            // 1 or higher, so a type that is set always appears.
            out.writeEnum(1, type.number);
        }
        // Each part is first encoded by its own toByteArray; a non-null part whose fields all hold
        // defaults still writes its tag and a length of zero.
        writeMessage(out, 2, commonInfo);
        // For a click, setting type CLICK, commonInfo and click leaves fields 4 to 7 out of the
        // bytes.
        writeMessage(out, 3, click);
        writeMessage(out, 4, apple);
        writeMessage(out, 5, leppa);
        writeMessage(out, 6, adsShouldDisplay);
        writeMessage(out, 7, impression);
    }

    static final class EventMessageBuilder {
        /**
         * build returns this instance itself.
         */
        private final EventMessage message = new EventMessage();

        EventMessageBuilder setType(EventType type) {
            message.type = type;
            return this;
        }

        EventMessageBuilder setCommonInfo(CommonInfo commonInfo) {
            message.commonInfo = commonInfo;
            return this;
        }

        EventMessageBuilder setClick(ClickEventData click) {
            message.click = click;
            return this;
        }

        EventMessageBuilder setApple(AppleEventData apple) {
            message.apple = apple;
            return this;
        }

        EventMessageBuilder setLeppa(LeppaEventData leppa) {
            message.leppa = leppa;
            return this;
        }

        EventMessageBuilder setAdsShouldDisplay(DisplayCheckEventData adsShouldDisplay) {
            message.adsShouldDisplay = adsShouldDisplay;
            return this;
        }

        EventMessageBuilder setImpression(ImpressionEventData impression) {
            message.impression = impression;
            return this;
        }

        EventMessage build() {
            return message;
        }
    }
}
