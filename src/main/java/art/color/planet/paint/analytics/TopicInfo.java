/*
 * Describes the topic inside a TopicActionInfo analytics record: a thumb id, a price, an image
 * count and a string id, encoded in the protobuf binary format through the protobuf-lite runtime.
 * A TopicInfoBuilder from createBuilder collects the values and builds an immutable message, which
 * callers pass to TopicActionInfo's builder. writeTo and getSerializedSize use the same skip
 * tests, so every field still at 0 or the empty string is left out. dynamicMethod answers the
 * runtime's requests to create, merge and parse instances, and to share the default instance and
 * the parser.
 */
package art.color.planet.paint.analytics;

import java.io.IOException;

/**
 * The topic a TopicActionInfo is about.
 * <p>
 * Written in the style of the protobuf-lite 3.0 generated messages beside it (ItemRecord); the
 * .proto is not in the tree, so only the members the app uses are here, and the field numbers
 * follow the order of the setters the callers use.
 */
public final class TopicInfo extends
        com.google.protobuf.GeneratedMessageLite<TopicInfo, TopicInfo.TopicInfoBuilder>
        implements com.google.protobuf.MessageLiteOrBuilder {
    /**
     * <code>int32 thumb_id = 1;</code>
     */
    private int thumbId_;
    /**
     * <code>int32 price = 2;</code>
     */
    private int price_;
    /**
     * <code>int32 img_count = 3;</code>
     */
    private int imgCount_;
    /**
     * <code>string topic_thumb_id = 4;</code>
     */
    private String topicThumbId_ = "";

    /**
     * Private; the fields start at 0 and the empty string, the values writeTo leaves out.
     */
    private TopicInfo() {
    }

    /**
     * <code>int32 thumb_id = 1;</code>
     */
    private void setThumbId(int value) {
        // Accepts any int; 0 has the same effect as never setting the field.
        thumbId_ = value;
    }

    /**
     * <code>int32 price = 2;</code>
     */
    private void setPrice(int value) {
        price_ = value;
    }

    /**
     * <code>int32 img_count = 3;</code>
     */
    private void setImgCount(int value) {
        imgCount_ = value;
    }

    /**
     * <code>string topic_thumb_id = 4;</code>
     */
    private void setTopicThumbId(String value) {
        // Refusing null keeps topicThumbId_ non-null, which the isEmpty calls in writeTo,
        // getSerializedSize and VISIT rely on.
        if (value == null) {
            throw new NullPointerException();
        }
        topicThumbId_ = value;
    }

    /**
     * Writes the fields in number order and skips any field still at its default. These skip
     * tests must match those in getSerializedSize.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws IOException {
        // Fields are written in number order, 1 to 4.
        if (thumbId_ != 0) {
            output.writeInt32(1, thumbId_);
        }
        // Because 0 is skipped, a price or count of 0 cannot be told apart from an unset field
        // once the message is encoded.
        if (price_ != 0) {
            output.writeInt32(2, price_);
        }
        if (imgCount_ != 0) {
            output.writeInt32(3, imgCount_);
        }
        if (!topicThumbId_.isEmpty()) {
            // writeString puts a length prefix before the text's UTF-8 bytes.
            output.writeString(4, topicThumbId_);
        }
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        // Returns the total cached by an earlier call; -1 means it has not been computed yet.
        if (size != -1) return size;

        size = 0;
        if (thumbId_ != 0) {
            // One tag byte plus the varint: thumbId 5 gives 2 bytes and 300 gives 3, while any
            // negative value takes 11, because an int32 is sign-extended to ten varint bytes.
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, thumbId_);
        }
        if (price_ != 0) {
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(2, price_);
        }
        if (imgCount_ != 0) {
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(3, imgCount_);
        }
        if (!topicThumbId_.isEmpty()) {
            // Counts the tag, the length prefix and the UTF-8 bytes; for example "ab" gives 1 + 1
            // + 2 = 4.
            size += com.google.protobuf.CodedOutputStream.computeStringSize(4, topicThumbId_);
        }
        // Safe to cache because a built message is not changed afterwards; builder setters work on
        // a copy.
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * The builder starts from the empty default instance, with every field at its default.
     */
    public static TopicInfoBuilder createBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static com.google.protobuf.Parser<TopicInfo> parser() {
        // Returns the single parser created lazily in the GET_PARSER case.
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        // Each case answers one request from the protobuf-lite runtime; any other request ends in
        // the throw at the end.
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new TopicInfo();
            }
            // A non-null result marks the message as initialized; no field is required, so every
            // instance passes.
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            // Nothing needs freezing, since all four fields are ints or a String.
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new TopicInfoBuilder();
            }
            case VISIT: {
                com.google.protobuf.GeneratedMessageLite.Visitor visitor =
                        (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                TopicInfo other = (TopicInfo) arg1;
                // For both sides, the visitor gets whether the field differs from 0 and the
                // field's value; its result replaces this field.
                thumbId_ = visitor.visitInt(thumbId_ != 0, thumbId_,
                        other.thumbId_ != 0, other.thumbId_);
                price_ = visitor.visitInt(price_ != 0, price_,
                        other.price_ != 0, other.price_);
                imgCount_ = visitor.visitInt(imgCount_ != 0, imgCount_,
                        other.imgCount_ != 0, other.imgCount_);
                // For the string field, the has-flag is non-emptiness, the same test writeTo uses.
                topicThumbId_ = visitor.visitString(!topicThumbId_.isEmpty(), topicThumbId_,
                        !other.topicThumbId_.isEmpty(), other.topicThumbId_);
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
                // Reads one field per pass until the input ends or skipField reports that the
                // message ends.
                while (!done) {
                    try {
                        // Returns 0 at the end of the input; otherwise the value is (field number
                        // << 3) | wire type.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // Unknown fields are skipped and not stored, so they are dropped
                                // if the message is encoded again.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            // Tags 8, 16 and 24 are fields 1 to 3 shifted left by three with wire
                            // type 0 (varint); if a field repeats, the last value read stays.
                            case 8: {
                                thumbId_ = input.readInt32();
                                break;
                            }
                            case 16: {
                                price_ = input.readInt32();
                                break;
                            }
                            case 24: {
                                imgCount_ = input.readInt32();
                                break;
                            }
                            // 34 is field 4 shifted left by three plus wire type 2
                            // (length-delimited); invalid UTF-8 makes readStringRequireUtf8 throw
                            // InvalidProtocolBufferException, which the catch below wraps.
                            case 34: {
                                topicThumbId_ = input.readStringRequireUtf8();
                                break;
                            }
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // setUnfinishedMessage attaches the partly filled message, so the fields
                        // read before the failure go with the exception.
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
                // Double-checked locking on the volatile PARSER means concurrent first calls
                // create only one parser, and later calls skip the lock.
                if (PARSER == null) {
                    synchronized (TopicInfo.class) {
                        if (PARSER == null) {
                            PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<TopicInfo>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }

    private static volatile com.google.protobuf.Parser<TopicInfo> PARSER;

    private static final TopicInfo DEFAULT_INSTANCE;

    static {
        // Built once when the class loads and made immutable, because createBuilder, parser and
        // every builder start from it.
        DEFAULT_INSTANCE = new TopicInfo();
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Wraps a TopicInfo instance; each setter returns the builder so that calls can be chained
     * before build.
     */
    public static final class TopicInfoBuilder extends
            com.google.protobuf.GeneratedMessageLite.Builder<TopicInfo, TopicInfoBuilder> implements com.google.protobuf.MessageLiteOrBuilder {
        private TopicInfoBuilder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * <code>int32 thumb_id = 1;</code>
         */
        public TopicInfoBuilder setThumbId(int value) {
            // copyOnWrite first gives the builder a private copy, so messages already returned by
            // build keep their values.
            copyOnWrite();
            ((TopicInfo) instance).setThumbId(value);
            return this;
        }

        /**
         * <code>int32 price = 2;</code>
         */
        public TopicInfoBuilder setPrice(int value) {
            copyOnWrite();
            ((TopicInfo) instance).setPrice(value);
            return this;
        }

        /**
         * <code>int32 img_count = 3;</code>
         */
        public TopicInfoBuilder setImgCount(int value) {
            copyOnWrite();
            ((TopicInfo) instance).setImgCount(value);
            return this;
        }

        /**
         * <code>string topic_thumb_id = 4;</code>
         */
        public TopicInfoBuilder setTopicThumbId(String value) {
            copyOnWrite();
            ((TopicInfo) instance).setTopicThumbId(value);
            return this;
        }
    }
}
