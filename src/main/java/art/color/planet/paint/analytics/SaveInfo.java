/*
 * Carries imgId_, topicId_ and an optional ImageInfo sub-message, recomInfo_, as an immutable
 * protobuf-lite message. SaveInfoBuilder, obtained from createBuilder, starts from the shared
 * immutable DEFAULT_INSTANCE and collects the fields before build. writeTo and getSerializedSize
 * encode the message, and parser() decodes it through MERGE_FROM_STREAM in dynamicMethod. Strings
 * default to empty and recomInfo_ to null; neither default is written, so a null recomInfo_ is
 * still null after a round trip.
 */
package art.color.planet.paint.analytics;

import java.io.IOException;

/**
 * Payload of a SAVE action.
 * <p>
 * Written in the style of the protobuf-lite 3.0 generated messages beside it (ItemRecord); the
 * .proto is not in the tree, so only the members the app uses are here, and the field numbers
 * follow the order of the setters the callers use.
 */
public final class SaveInfo extends
        com.google.protobuf.GeneratedMessageLite<SaveInfo, SaveInfo.SaveInfoBuilder>
        implements com.google.protobuf.MessageLiteOrBuilder {
    /**
     * <code>string img_id = 1;</code>
     */
    private String imgId_ = "";
    /**
     * <code>ImageInfo recom_info = 2;</code>
     */
    private ImageInfo recomInfo_;
    /**
     * <code>string topic_id = 3;</code>
     */
    private String topicId_ = "";

    /**
     * Instances come from the static block, NEW_MUTABLE_INSTANCE and parsing, with recomInfo_ left
     * null.
     */
    private SaveInfo() {
    }

    /**
     * <code>string img_id = 1;</code>
     */
    private void setImgId(String value) {
        // Rejecting null means the isEmpty tests in writeTo, getSerializedSize and VISIT never
        // meet a null imgId_ from this setter.
        if (value == null) {
            throw new NullPointerException();
        }
        imgId_ = value;
    }

    /**
     * <code>ImageInfo recom_info = 2;</code>
     */
    private void setRecomInfo(ImageInfo.ImageInfoBuilder builderForValue) {
        // Stores the message built from the given builder at the time of the call; a null builder
        // throws NullPointerException on the build call.
        recomInfo_ = builderForValue.build();
    }

    /**
     * <code>string topic_id = 3;</code>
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
        if (!imgId_.isEmpty()) {
            output.writeString(1, imgId_);
        }
        // Only null is skipped: an ImageInfo that is set but empty is still written as tag 18 and
        // length 0, two bytes, and reads back as present.
        if (recomInfo_ != null) {
            output.writeMessage(2, recomInfo_);
        }
        if (!topicId_.isEmpty()) {
            output.writeString(3, topicId_);
        }
    }

    /**
     * Caches the byte count in memoizedSerializedSize on the first call, with -1 meaning not yet
     * computed; later calls return it without looking at the fields again.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (!imgId_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(1, imgId_);
        }
        if (recomInfo_ != null) {
            // A sub-message costs its tag, a varint of its own size and then that many bytes, so a
            // 3-byte ImageInfo adds 1 + 1 + 3 = 5.
            size += com.google.protobuf.CodedOutputStream.computeMessageSize(2, recomInfo_);
        }
        if (!topicId_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(3, topicId_);
        }
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * Any setter on the returned builder copies DEFAULT_INSTANCE first, leaving the shared default
     * unchanged.
     */
    public static SaveInfoBuilder createBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static com.google.protobuf.Parser<SaveInfo> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new SaveInfo();
            }
            // No field is checked, and a non-null reply reports the message as initialized.
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new SaveInfoBuilder();
            }
            // visitMessage joins the two sub-messages. In a merge, when both are non-null other is
            // merged into this one, and when only one is set that one is kept; the strings follow
            // the non-empty-wins rule of visitString.
            case VISIT: {
                com.google.protobuf.GeneratedMessageLite.Visitor visitor =
                        (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                SaveInfo other = (SaveInfo) arg1;
                imgId_ = visitor.visitString(!imgId_.isEmpty(), imgId_,
                        !other.imgId_.isEmpty(), other.imgId_);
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
                        // A 0 tag means the input has ended, and other unknown tags are skipped.
                        // skipField returns false on an end-group tag, which also ends the loop.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            // 10, 18 and 26 are fields 1, 2 and 3 with wire type 2 (field number
                            // times 8 plus 2).
                            case 10: {
                                imgId_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 18: {
                                // When field 2 appears more than once, each new ImageInfo is
                                // merged into the one already read instead of replacing it;
                                // buildPartial returns the result without an initialization check.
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
                            case 26: {
                                topicId_ = input.readStringRequireUtf8();
                                break;
                            }
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // Checked parse errors are rethrown inside RuntimeException because
                        // dynamicMethod can throw no checked exception; setUnfinishedMessage keeps
                        // the fields read so far.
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
                // The volatile PARSER is created once under the class lock and read without
                // locking afterwards.
                if (PARSER == null) {
                    synchronized (SaveInfo.class) {
                        if (PARSER == null) {
                            PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<SaveInfo>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        // Thrown for any MethodToInvoke not listed above.
        throw new UnsupportedOperationException();
    }

    private static volatile com.google.protobuf.Parser<SaveInfo> PARSER;

    private static final SaveInfo DEFAULT_INSTANCE;

    static {
        // The shared default is frozen here, before any builder or parser uses it.
        DEFAULT_INSTANCE = new SaveInfo();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class SaveInfoBuilder extends
            com.google.protobuf.GeneratedMessageLite.Builder<SaveInfo, SaveInfoBuilder> implements com.google.protobuf.MessageLiteOrBuilder {
        private SaveInfoBuilder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * <code>string img_id = 1;</code>
         */
        public SaveInfoBuilder setImgId(String value) {
            copyOnWrite();
            ((SaveInfo) instance).setImgId(value);
            return this;
        }

        /**
         * <code>ImageInfo recom_info = 2;</code>
         */
        public SaveInfoBuilder setRecomInfo(ImageInfo.ImageInfoBuilder value) {
            // copyOnWrite detaches the builder's instance from any message already built before
            // the sub-message is stored.
            copyOnWrite();
            ((SaveInfo) instance).setRecomInfo(value);
            return this;
        }

        /**
         * <code>string topic_id = 3;</code>
         */
        public SaveInfoBuilder setTopicId(String value) {
            copyOnWrite();
            ((SaveInfo) instance).setTopicId(value);
            return this;
        }
    }
}
