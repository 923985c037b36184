/*
 * Wraps the single channel id of a CHANNEL_CLICK action in a one-field protobuf-lite message.
 * ChannelClickInfoBuilder sets the id through copyOnWrite and the private setter, which refuses
 * null. writeTo writes the id as field 1 only when it is non-empty, and getSerializedSize applies
 * the same test and caches the result. dynamicMethod answers the protobuf runtime's requests,
 * including stream parsing and a lazily created shared parser.
 */
package art.color.planet.paint.analytics;

import java.io.IOException;

/**
 * Payload of a CHANNEL_CLICK action.
 * <p>
 * Written in the style of the protobuf-lite 3.0 generated messages beside it (ItemRecord); the
 * .proto is not in the tree, so only the members the app uses are here, and the field numbers
 * follow the order of the setters the callers use.
 */
public final class ChannelClickInfo extends
        com.google.protobuf.GeneratedMessageLite<ChannelClickInfo, ChannelClickInfo.ChannelClickInfoBuilder>
        implements com.google.protobuf.MessageLiteOrBuilder {
    /**
     * <code>string channel_id = 1;</code>
     */
    private String channelId_ = "";

    /**
     * Private: instances come only from the runtime's NEW_MUTABLE_INSTANCE and the static default.
     */
    private ChannelClickInfo() {
    }

    /**
     * <code>string channel_id = 1;</code>
     */
    private void setChannelId(String value) {
        // Null is refused so that the later isEmpty tests cannot throw. An empty string is
        // accepted and serializes to nothing.
        if (value == null) {
            throw new NullPointerException();
        }
        channelId_ = value;
    }

    /**
     * Writes the fields in number order and skips any field still at its default. These skip
     * tests must match those in getSerializedSize.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws IOException {
        // With an id such as "c1", the output is tag 10, length 2 and the two bytes, four bytes in
        // all. An empty id gives zero bytes.
        if (!channelId_.isEmpty()) {
            output.writeString(1, channelId_);
        }
    }

    @Override
    public int getSerializedSize() {
        // -1 means the size has not been computed yet. After the first call, the cached total is
        // returned.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (!channelId_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(1, channelId_);
        }
        memoizedSerializedSize = size;
        return size;
    }

    public static ChannelClickInfoBuilder createBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static com.google.protobuf.Parser<ChannelClickInfo> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ChannelClickInfo();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // There is nothing to freeze; the only field is an immutable String.
                return null;
            }
            case NEW_BUILDER: {
                return new ChannelClickInfoBuilder();
            }
            case VISIT: {
                com.google.protobuf.GeneratedMessageLite.Visitor visitor =
                        (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                ChannelClickInfo other = (ChannelClickInfo) arg1;
                // When merging, other's id replaces this one only if other's id is non-empty.
                channelId_ = visitor.visitString(!channelId_.isEmpty(), channelId_,
                        !other.channelId_.isEmpty(), other.channelId_);
                return this;
            }
            // This case has no return. When the loop ends, control falls into GET_DEFAULT_INSTANCE
            // and returns DEFAULT_INSTANCE, so no case may be placed between them.
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input =
                        (com.google.protobuf.CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite extensionRegistry =
                        (com.google.protobuf.ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // Only tag 10 is read: field 1 shifted left three bits, with wire type 2.
                        // Tag 0 marks the end of input.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // Any other tag is skipped, so extra fields do not break parsing.
                                // skipField returning false on an end-group tag stops the loop.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            case 10: {
                                channelId_ = input.readStringRequireUtf8();
                                break;
                            }
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // dynamicMethod declares no checked exceptions, so errors leave wrapped in
                        // RuntimeException with the partial message attached.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new com.google.protobuf.InvalidProtocolBufferException(
                                        e.getMessage()).setUnfinishedMessage(this));
                    }
                }
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // PARSER is checked once outside the lock and again inside it, so only one parser
                // is made even when threads race.
                if (PARSER == null) {
                    synchronized (ChannelClickInfo.class) {
                        if (PARSER == null) {
                            PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<ChannelClickInfo>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }

    private static volatile com.google.protobuf.Parser<ChannelClickInfo> PARSER;

    private static final ChannelClickInfo DEFAULT_INSTANCE;

    static {
        // Frozen at class load so that builders and the parser can share it as a template.
        DEFAULT_INSTANCE = new ChannelClickInfo();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class ChannelClickInfoBuilder extends
            com.google.protobuf.GeneratedMessageLite.Builder<ChannelClickInfo, ChannelClickInfoBuilder> implements com.google.protobuf.MessageLiteOrBuilder {
        private ChannelClickInfoBuilder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * <code>string channel_id = 1;</code>
         */
        public ChannelClickInfoBuilder setChannelId(String value) {
            // copyOnWrite gives this builder its own instance before the change, leaving messages
            // it already built untouched.
            copyOnWrite();
            ((ChannelClickInfo) instance).setChannelId(value);
            return this;
        }
    }
}
