/*
 * Carries the details of one BEGIN action as a protobuf-lite message: a source, a list position, a
 * test flag, an image id, an algorithm version, a nested ImageInfo and a topic id. Callers fill it
 * through BeginInfoBuilder, whose setters copy on write before calling the private setters here.
 * writeTo and getSerializedSize share one skip test per field, so fields at their default cost no
 * bytes. dynamicMethod lets the protobuf runtime create, merge and parse instances and share one
 * parser, and parser() exposes that parser for reading the message from bytes.
 */
package art.color.planet.paint.analytics;

import java.io.IOException;

/**
 * Payload of a BEGIN action: the user opened an image to paint.
 * <p>
 * Written in the style of the protobuf-lite 3.0 generated messages beside it (ItemRecord); the
 * .proto is not in the tree, so only the members the app uses are here, and the field numbers
 * follow the order of the setters the callers use.
 */
public final class BeginInfo extends
        com.google.protobuf.GeneratedMessageLite<BeginInfo, BeginInfo.BeginInfoBuilder>
        implements com.google.protobuf.MessageLiteOrBuilder {
    /**
     * <code>string source = 1;</code>
     */
    private String source_ = "";
    /**
     * <code>int32 position = 2;</code>
     */
    private int position_;
    /**
     * <code>bool test = 3;</code>
     */
    private boolean test_;
    /**
     * <code>string img_id = 4;</code>
     */
    private String imgId_ = "";
    /**
     * <code>string algo_version = 5;</code>
     */
    private String algoVersion_ = "";
    /**
     * <code>ImageInfo recom_info = 6;</code>
     */
    private ImageInfo recomInfo_;
    /**
     * <code>string topic_id = 7;</code>
     */
    private String topicId_ = "";

    /**
     * Private: instances come from NEW_MUTABLE_INSTANCE and the static block, and callers use
     * createBuilder.
     */
    private BeginInfo() {
    }

    /**
     * <code>string source = 1;</code>
     */
    private void setSource(String value) {
        // A null source is refused. Use "" for no source, which writeTo then omits.
        if (value == null) {
            throw new NullPointerException();
        }
        source_ = value;
    }

    /**
     * <code>int32 position = 2;</code>
     */
    private void setPosition(int value) {
        // There is no range check, so any int32 is stored. Negative values are legal but cost ten
        // bytes on the wire, because int32 is sign-extended to a 64-bit varint.
        position_ = value;
    }

    /**
     * <code>bool test = 3;</code>
     */
    private void setTest(boolean value) {
        // Only true is ever written. False is the default and leaves field 3 out.
        test_ = value;
    }

    /**
     * <code>string img_id = 4;</code>
     */
    private void setImgId(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        imgId_ = value;
    }

    /**
     * <code>string algo_version = 5;</code>
     */
    private void setAlgoVersion(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        algoVersion_ = value;
    }

    /**
     * <code>ImageInfo recom_info = 6;</code>
     */
    private void setRecomInfo(ImageInfo.ImageInfoBuilder builderForValue) {
        // The builder is built at the moment of the call, so the stored ImageInfo does not follow
        // later changes to that builder. A null builder throws NullPointerException here.
        recomInfo_ = builderForValue.build();
    }

    /**
     * <code>string topic_id = 7;</code>
     */
    private void setTopicId(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        topicId_ = value;
    }

    /**
     * Writes the fields in number order and skips any field still at its default. These skip
     * tests must match those in getSerializedSize.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws IOException {
        // Example: a BeginInfo with only source "home" and position 3 writes tag 10, the length 4
        // and the bytes of "home", then tag 16 and the varint 3. Fields 3 to 7 add nothing.
        if (!source_.isEmpty()) {
            output.writeString(1, source_);
        }
        if (position_ != 0) {
            output.writeInt32(2, position_);
        }
        if (test_) {
            output.writeBool(3, test_);
        }
        if (!imgId_.isEmpty()) {
            output.writeString(4, imgId_);
        }
        if (!algoVersion_.isEmpty()) {
            output.writeString(5, algoVersion_);
        }
        // recomInfo_ stays null until it is set, and null is its default, so no field 6 is
        // written. An ImageInfo that is set but empty still writes its tag and a zero length.
        if (recomInfo_ != null) {
            output.writeMessage(6, recomInfo_);
        }
        if (!topicId_.isEmpty()) {
            output.writeString(7, topicId_);
        }
    }

    @Override
    public int getSerializedSize() {
        // -1 means the size has not been computed yet. The total is cached for later calls.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (!source_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(1, source_);
        }
        // This must test position_ != 0 exactly as writeTo does, or the size handed to the encoder
        // would not match the bytes written.
        if (position_ != 0) {
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(2, position_);
        }
        if (test_) {
            size += com.google.protobuf.CodedOutputStream.computeBoolSize(3, test_);
        }
        if (!imgId_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(4, imgId_);
        }
        if (!algoVersion_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(5, algoVersion_);
        }
        if (recomInfo_ != null) {
            // Includes the nested ImageInfo's own size plus its tag and length prefix.
            size += com.google.protobuf.CodedOutputStream.computeMessageSize(6, recomInfo_);
        }
        if (!topicId_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(7, topicId_);
        }
        memoizedSerializedSize = size;
        return size;
    }

    public static BeginInfoBuilder createBuilder() {
        // Seeded from the immutable default, so every builder starts with all fields at their
        // defaults.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static com.google.protobuf.Parser<BeginInfo> parser() {
        // Returns the one parser cached under GET_PARSER.
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new BeginInfo();
            }
            case IS_INITIALIZED: {
                // Any non-null value reports the message as initialized; there are no required
                // fields to check.
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // There is nothing to freeze: the fields are strings, primitives and an already
                // built ImageInfo.
                return null;
            }
            case NEW_BUILDER: {
                return new BeginInfoBuilder();
            }
            case VISIT: {
                com.google.protobuf.GeneratedMessageLite.Visitor visitor =
                        (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                BeginInfo other = (BeginInfo) arg1;
                source_ = visitor.visitString(!source_.isEmpty(), source_,
                        !other.source_.isEmpty(), other.source_);
                // visitInt treats != 0 as having a value, so merging in a position of 0 keeps the
                // current position.
                position_ = visitor.visitInt(position_ != 0, position_,
                        other.position_ != 0, other.position_);
                // For a boolean, the value is its own presence flag: during a merge, a false in
                // other never clears a true here.
                test_ = visitor.visitBoolean(test_, test_,
                        other.test_, other.test_);
                imgId_ = visitor.visitString(!imgId_.isEmpty(), imgId_,
                        !other.imgId_.isEmpty(), other.imgId_);
                algoVersion_ = visitor.visitString(!algoVersion_.isEmpty(), algoVersion_,
                        !other.algoVersion_.isEmpty(), other.algoVersion_);
                // Messages are checked for null rather than by a flag. When merging into a
                // recomInfo_ that is already set, the visitor merges other's ImageInfo into it
                // field by field instead of replacing it.
                recomInfo_ = visitor.visitMessage(recomInfo_, other.recomInfo_);
                topicId_ = visitor.visitString(!topicId_.isEmpty(), topicId_,
                        !other.topicId_.isEmpty(), other.topicId_);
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
                        // Tags are the field number << 3 | the wire type. Tags 10, 34, 42 and 58
                        // are the length-delimited strings of fields 1, 4, 5 and 7. Tags 16 and 24
                        // are the varints of fields 2 and 3. Tag 50 is the nested message of field
                        // 6.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // Unknown tags are skipped. A false from skipField, seen on an
                                // end-group tag, ends the loop just as tag 0 does.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            case 10: {
                                // readStringRequireUtf8 fails with InvalidProtocolBufferException
                                // on bytes that are not valid UTF-8.
                                source_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 16: {
                                position_ = input.readInt32();
                                break;
                            }
                            case 24: {
                                test_ = input.readBool();
                                break;
                            }
                            case 34: {
                                imgId_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 42: {
                                algoVersion_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 50: {
                                // If field 6 appears more than once in the input, the parts are
                                // merged. The earlier value becomes a builder and the newly read
                                // one is merged on top, so later fields win only where they are
                                // set.
                                ImageInfo.ImageInfoBuilder subBuilder = null;
                                if (recomInfo_ != null) {
                                    subBuilder = recomInfo_.toBuilder();
                                }
                                recomInfo_ = input.readMessage(ImageInfo.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(recomInfo_);
                                    recomInfo_ = subBuilder.buildPartial();
                                }
                                break;
                            }
                            case 58: {
                                topicId_ = input.readStringRequireUtf8();
                                break;
                            }
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // Wrapped because dynamicMethod cannot throw checked exceptions;
                        // setUnfinishedMessage attaches whatever was read before the error.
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
                // Double-checked locking: PARSER is volatile, so threads that skip the lock still
                // see the parser fully built.
                if (PARSER == null) {
                    synchronized (BeginInfo.class) {
                        if (PARSER == null) {
                            PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<BeginInfo>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }

    private static volatile com.google.protobuf.Parser<BeginInfo> PARSER;

    private static final BeginInfo DEFAULT_INSTANCE;

    static {
        // Built and frozen once at class load. Builders never write to it, so it always holds all
        // defaults.
        DEFAULT_INSTANCE = new BeginInfo();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class BeginInfoBuilder extends
            com.google.protobuf.GeneratedMessageLite.Builder<BeginInfo, BeginInfoBuilder> implements com.google.protobuf.MessageLiteOrBuilder {
        private BeginInfoBuilder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * <code>string source = 1;</code>
         */
        public BeginInfoBuilder setSource(String value) {
            copyOnWrite();
            ((BeginInfo) instance).setSource(value);
            return this;
        }

        /**
         * <code>int32 position = 2;</code>
         */
        public BeginInfoBuilder setPosition(int value) {
            copyOnWrite();
            ((BeginInfo) instance).setPosition(value);
            return this;
        }

        /**
         * <code>bool test = 3;</code>
         */
        public BeginInfoBuilder setTest(boolean value) {
            copyOnWrite();
            ((BeginInfo) instance).setTest(value);
            return this;
        }

        /**
         * <code>string img_id = 4;</code>
         */
        public BeginInfoBuilder setImgId(String value) {
            copyOnWrite();
            ((BeginInfo) instance).setImgId(value);
            return this;
        }

        /**
         * <code>string algo_version = 5;</code>
         */
        public BeginInfoBuilder setAlgoVersion(String value) {
            copyOnWrite();
            ((BeginInfo) instance).setAlgoVersion(value);
            return this;
        }

        /**
         * <code>ImageInfo recom_info = 6;</code>
         */
        public BeginInfoBuilder setRecomInfo(ImageInfo.ImageInfoBuilder value) {
            // copyOnWrite runs first, so messages already built by this builder keep their old
            // recomInfo_.
            copyOnWrite();
            ((BeginInfo) instance).setRecomInfo(value);
            return this;
        }

        /**
         * <code>string topic_id = 7;</code>
         */
        public BeginInfoBuilder setTopicId(String value) {
            copyOnWrite();
            ((BeginInfo) instance).setTopicId(value);
            return this;
        }
    }
}
