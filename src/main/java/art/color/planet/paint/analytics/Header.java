/*
 * Holds the seven common header fields as a protobuf-lite message, with two ints and five strings.
 * Callers fill it through HeaderBuilder, whose public setters first copy-on-write and then call
 * the private setters on the builder's own instance. writeTo and getSerializedSize encode only
 * fields that differ from their default, and getSerializedSize caches its sum. Decoding goes
 * through parser(), which lazily makes one parser tied to DEFAULT_INSTANCE; the runtime then calls
 * dynamicMethod with MERGE_FROM_STREAM to fill a fresh mutable instance tag by tag. After a round
 * trip, 0 or an empty string reads back the same as a field that was never set.
 */
package art.color.planet.paint.analytics;

import java.io.IOException;

/**
 * Common header of every ActionInfo record.
 * <p>
 * Written in the style of the protobuf-lite 3.0 generated messages beside it (ItemRecord); the
 * .proto is not in the tree, so only the members the app uses are here, and the field numbers
 * follow the order of the setters the callers use.
 */
public final class Header extends
        com.google.protobuf.GeneratedMessageLite<Header, Header.HeaderBuilder>
        implements com.google.protobuf.MessageLiteOrBuilder {
    /**
     * <code>int32 timestamp = 1;</code>
     */
    private int timestamp_;
    /**
     * <code>string device_id = 2;</code>
     */
    private String deviceId_ = "";
    /**
     * <code>string user_tag = 3;</code>
     */
    private String userTag_ = "";
    /**
     * <code>string channel = 4;</code>
     */
    private String channel_ = "";
    /**
     * <code>string language = 5;</code>
     */
    private String language_ = "";
    /**
     * <code>int32 user_token = 6;</code>
     */
    private int userToken_;
    /**
     * <code>string request_id = 7;</code>
     */
    private String requestId_ = "";

    /**
     * Private, so instances come only from the static block, NEW_MUTABLE_INSTANCE or the builder;
     * every field starts at 0 or the empty string.
     */
    private Header() {
    }

    /**
     * <code>int32 timestamp = 1;</code>
     */
    private void setTimestamp(int value) {
        // An int needs no check; 0 is stored, but writeTo and getSerializedSize then leave the
        // field out entirely.
        timestamp_ = value;
    }

    /**
     * <code>string device_id = 2;</code>
     */
    private void setDeviceId(String value) {
        // Rejecting null keeps every string field non-null, which writeTo, getSerializedSize and
        // VISIT rely on when they call isEmpty without a null check.
        if (value == null) {
            throw new NullPointerException();
        }
        deviceId_ = value;
    }

    /**
     * <code>string user_tag = 3;</code>
     */
    private void setUserTag(String value) {
        // Same null rule as setDeviceId; an empty string is accepted but then behaves exactly like
        // an unset field.
        if (value == null) {
            throw new NullPointerException();
        }
        userTag_ = value;
    }

    /**
     * <code>string channel = 4;</code>
     */
    private void setChannel(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        channel_ = value;
    }

    /**
     * <code>string language = 5;</code>
     */
    private void setLanguage(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        language_ = value;
    }

    /**
     * <code>int32 user_token = 6;</code>
     */
    private void setUserToken(int value) {
        userToken_ = value;
    }

    /**
     * <code>string request_id = 7;</code>
     */
    private void setRequestId(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        requestId_ = value;
    }

    /**
     * Writes the fields in number order and skips any field still at its default. These skip
     * tests must match those in getSerializedSize.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws IOException {
        // Each guard here has a twin in getSerializedSize; if only one side changed, the written
        // bytes would no longer match the size the caller reserved.
        if (timestamp_ != 0) {
            output.writeInt32(1, timestamp_);
        }
        if (!deviceId_.isEmpty()) {
            output.writeString(2, deviceId_);
        }
        if (!userTag_.isEmpty()) {
            output.writeString(3, userTag_);
        }
        if (!channel_.isEmpty()) {
            output.writeString(4, channel_);
        }
        if (!language_.isEmpty()) {
            output.writeString(5, language_);
        }
        if (userToken_ != 0) {
            output.writeInt32(6, userToken_);
        }
        if (!requestId_.isEmpty()) {
            output.writeString(7, requestId_);
        }
    }

    @Override
    public int getSerializedSize() {
        // memoizedSerializedSize holds -1 until the first call; after that the stored sum is
        // returned without looking at the fields, so this object must not change once it has been
        // sized.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (timestamp_ != 0) {
            // Example: timestamp 1000000 costs one tag byte plus a three-byte varint, 4 bytes; a
            // negative value is sign-extended to a ten-byte varint, 11 bytes in all.
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, timestamp_);
        }
        if (!deviceId_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(2, deviceId_);
        }
        if (!userTag_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(3, userTag_);
        }
        if (!channel_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(4, channel_);
        }
        if (!language_.isEmpty()) {
            // A string costs tag, length varint and UTF-8 bytes; language "en" takes 1 + 1 + 2 = 4
            // bytes.
            size += com.google.protobuf.CodedOutputStream.computeStringSize(5, language_);
        }
        if (userToken_ != 0) {
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(6, userToken_);
        }
        if (!requestId_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(7, requestId_);
        }
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * toBuilder on the frozen default reaches NEW_BUILDER in dynamicMethod, so the builder starts
     * from a message with every field at its default.
     */
    public static HeaderBuilder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Header getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * getParserForType lands in the GET_PARSER case below, so every call returns the same lazily
     * created parser.
     */
    public static com.google.protobuf.Parser<Header> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        // The runtime routes each generic operation through this one switch; arg0 and arg1 mean
        // something different in each case.
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Header();
            }
            case IS_INITIALIZED: {
                // Any non-null result is read as initialized; no field is required, so the default
                // instance simply serves as that non-null answer.
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // Nothing to freeze: every field is an int or an immutable String, with no list or
                // map to wrap.
                return null;
            }
            case NEW_BUILDER: {
                return new HeaderBuilder();
            }
            // Used for merging and comparison: each field's non-default test is passed as its
            // presence flag, the same test writeTo uses, so merging an other whose deviceId_ is
            // empty keeps this deviceId_.
            case VISIT: {
                com.google.protobuf.GeneratedMessageLite.Visitor visitor =
                        (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                Header other = (Header) arg1;
                timestamp_ = visitor.visitInt(timestamp_ != 0, timestamp_,
                        other.timestamp_ != 0, other.timestamp_);
                deviceId_ = visitor.visitString(!deviceId_.isEmpty(), deviceId_,
                        !other.deviceId_.isEmpty(), other.deviceId_);
                userTag_ = visitor.visitString(!userTag_.isEmpty(), userTag_,
                        !other.userTag_.isEmpty(), other.userTag_);
                channel_ = visitor.visitString(!channel_.isEmpty(), channel_,
                        !other.channel_.isEmpty(), other.channel_);
                language_ = visitor.visitString(!language_.isEmpty(), language_,
                        !other.language_.isEmpty(), other.language_);
                userToken_ = visitor.visitInt(userToken_ != 0, userToken_,
                        other.userToken_ != 0, other.userToken_);
                requestId_ = visitor.visitString(!requestId_.isEmpty(), requestId_,
                        !other.requestId_.isEmpty(), other.requestId_);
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
                        // readTag returns 0 at end of input; otherwise a tag is field number << 3
                        // | wire type, so 8 is field 1 as varint and 18 is field 2 as
                        // length-delimited.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // Fields with no case are skipped and not kept, so writing the
                                // message again drops them; skipField returns false on an
                                // end-group tag, which also ends the loop.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            case 8: {
                                // If a field appears twice, the later value overwrites the earlier
                                // one.
                                timestamp_ = input.readInt32();
                                break;
                            }
                            case 18: {
                                // Bytes that are not valid UTF-8 make this throw
                                // InvalidProtocolBufferException, ending the whole parse in the
                                // catch below.
                                deviceId_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 26: {
                                userTag_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 34: {
                                channel_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 42: {
                                language_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 48: {
                                // Tag 48 is field 6 as varint: 6 << 3 | 0.
                                userToken_ = input.readInt32();
                                break;
                            }
                            case 58: {
                                requestId_ = input.readStringRequireUtf8();
                                break;
                            }
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // dynamicMethod declares no checked exceptions, so the error is wrapped;
                        // setUnfinishedMessage attaches the partly filled message to it.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        // Other I/O failures are turned into InvalidProtocolBufferException first,
                        // so callers see a single exception type.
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
                // Double-checked locking: the volatile read skips the lock once PARSER exists, and
                // the second check inside the lock stops two threads from each creating one.
                if (PARSER == null) {
                    synchronized (Header.class) {
                        if (PARSER == null) {
                            PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<Header>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        // Reached for any MethodToInvoke value without a case above.
        throw new UnsupportedOperationException();
    }

    private static volatile com.google.protobuf.Parser<Header> PARSER;

    private static final Header DEFAULT_INSTANCE;

    static {
        // Built at class load and frozen, before newBuilder, parser or a builder can reach it; all
        // of them start from this shared instance.
        DEFAULT_INSTANCE = new Header();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class HeaderBuilder extends
            com.google.protobuf.GeneratedMessageLite.Builder<Header, HeaderBuilder> implements com.google.protobuf.MessageLiteOrBuilder {
        private HeaderBuilder() {
            // The base Builder keeps DEFAULT_INSTANCE as its template and edits a separate mutable
            // instance of its own.
            super(DEFAULT_INSTANCE);
        }

        /**
         * <code>int32 timestamp = 1;</code>
         */
        public HeaderBuilder setTimestamp(int value) {
            // copyOnWrite must precede the private setter: once build() has handed out the
            // instance, a fresh copy is made so the built message is not changed. Returning this
            // lets the calls chain.
            copyOnWrite();
            ((Header) instance).setTimestamp(value);
            return this;
        }

        /**
         * <code>string device_id = 2;</code>
         */
        public HeaderBuilder setDeviceId(String value) {
            copyOnWrite();
            ((Header) instance).setDeviceId(value);
            return this;
        }

        /**
         * <code>string user_tag = 3;</code>
         */
        public HeaderBuilder setUserTag(String value) {
            copyOnWrite();
            ((Header) instance).setUserTag(value);
            return this;
        }

        /**
         * <code>string channel = 4;</code>
         */
        public HeaderBuilder setChannel(String value) {
            copyOnWrite();
            ((Header) instance).setChannel(value);
            return this;
        }

        /**
         * <code>string language = 5;</code>
         */
        public HeaderBuilder setLanguage(String value) {
            copyOnWrite();
            ((Header) instance).setLanguage(value);
            return this;
        }

        /**
         * <code>int32 user_token = 6;</code>
         */
        public HeaderBuilder setUserToken(int value) {
            // Same order as the other setters; a token of 0 is accepted but serializes as absent.
            copyOnWrite();
            ((Header) instance).setUserToken(value);
            return this;
        }

        /**
         * <code>string request_id = 7;</code>
         */
        public HeaderBuilder setRequestId(String value) {
            copyOnWrite();
            ((Header) instance).setRequestId(value);
            return this;
        }
    }
}
