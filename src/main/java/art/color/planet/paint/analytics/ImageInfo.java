/*
 * Carries four recommendation attributes of one image as a protobuf-lite message. ImageInfoBuilder
 * fills a private instance through copy-on-write setters, and writeTo with getSerializedSize
 * encode only the fields that differ from their defaults. parser() together with the
 * MERGE_FROM_STREAM case decodes bytes back into a fresh instance. dynamicMethod is the single
 * dispatch point the runtime uses for creating, merging and parsing, and DEFAULT_INSTANCE, frozen
 * in the static block, is the template for both building and parsing. An empty string or a zero
 * count can't be told apart from an unset field after a round trip.
 */
package art.color.planet.paint.analytics;

import java.io.IOException;

/**
 * Recommendation details of the image an event is about.
 * <p>
 * Written in the style of the protobuf-lite 3.0 generated messages beside it (ItemRecord); the
 * .proto is not in the tree, so only the members the app uses are here, and the field numbers
 * follow the order of the setters the callers use.
 */
public final class ImageInfo extends
        com.google.protobuf.GeneratedMessageLite<ImageInfo, ImageInfo.ImageInfoBuilder>
        implements com.google.protobuf.MessageLiteOrBuilder {
    /**
     * <code>string recommend_group = 1;</code>
     */
    private String recommendGroup_ = "";
    /**
     * <code>string recommend_stage = 2;</code>
     */
    private String recommendStage_ = "";
    /**
     * <code>int32 recent_scored_item_count = 3;</code>
     */
    private int recentScoredItemCount_;
    /**
     * <code>string recom_source = 4;</code>
     */
    private String recomSource_ = "";

    /**
     * All four fields start at their defaults, the state DEFAULT_INSTANCE and every new builder
     * begin from.
     */
    private ImageInfo() {
    }

    /**
     * <code>string recommend_group = 1;</code>
     */
    private void setRecommendGroup(String value) {
        // Null is refused so the string fields stay non-null for the isEmpty checks in writeTo,
        // getSerializedSize and VISIT.
        if (value == null) {
            throw new NullPointerException();
        }
        recommendGroup_ = value;
    }

    /**
     * <code>string recommend_stage = 2;</code>
     */
    private void setRecommendStage(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        recommendStage_ = value;
    }

    /**
     * <code>int32 recent_scored_item_count = 3;</code>
     */
    private void setRecentScoredItemCount(int value) {
        // A count of 0 is stored but then omitted from the output; a negative count still encodes,
        // as a ten-byte varint.
        recentScoredItemCount_ = value;
    }

    /**
     * <code>string recom_source = 4;</code>
     */
    private void setRecomSource(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        recomSource_ = value;
    }

    /**
     * Writes the fields in number order and skips any field still at its default. These skip
     * tests must match those in getSerializedSize.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws IOException {
        // Example: recommendGroup "A" is written as tag 10, a length of 1 and one byte.
        if (!recommendGroup_.isEmpty()) {
            output.writeString(1, recommendGroup_);
        }
        if (!recommendStage_.isEmpty()) {
            output.writeString(2, recommendStage_);
        }
        if (recentScoredItemCount_ != 0) {
            output.writeInt32(3, recentScoredItemCount_);
        }
        if (!recomSource_.isEmpty()) {
            output.writeString(4, recomSource_);
        }
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        // -1 means not yet computed; after the first call the stored size is returned even if
        // fields change later, so this instance must stay unchanged once sized.
        if (size != -1) return size;

        size = 0;
        if (!recommendGroup_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(1, recommendGroup_);
        }
        if (!recommendStage_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(2, recommendStage_);
        }
        if (recentScoredItemCount_ != 0) {
            // Example: a count of 5 adds 2 bytes (tag 24 and a one-byte varint), while 300 adds 3,
            // since 300 needs two varint bytes.
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(3, recentScoredItemCount_);
        }
        if (!recomSource_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(4, recomSource_);
        }
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * toBuilder on the frozen default yields a builder whose message has every field at its
     * default.
     */
    public static ImageInfoBuilder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static com.google.protobuf.Parser<ImageInfo> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        // arg0 and arg1 carry the visitor and other message for VISIT, or the input stream and
        // extension registry for MERGE_FROM_STREAM.
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ImageInfo();
            }
            case IS_INITIALIZED: {
                // Non-null signals initialized; no field is required, so this check never fails.
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new ImageInfoBuilder();
            }
            // Each field's non-default test acts as its presence flag, so during a merge a
            // recomSource_ that is empty in other leaves this one's value in place.
            case VISIT: {
                com.google.protobuf.GeneratedMessageLite.Visitor visitor =
                        (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                ImageInfo other = (ImageInfo) arg1;
                recommendGroup_ = visitor.visitString(!recommendGroup_.isEmpty(), recommendGroup_,
                        !other.recommendGroup_.isEmpty(), other.recommendGroup_);
                recommendStage_ = visitor.visitString(!recommendStage_.isEmpty(), recommendStage_,
                        !other.recommendStage_.isEmpty(), other.recommendStage_);
                recentScoredItemCount_ = visitor.visitInt(recentScoredItemCount_ != 0, recentScoredItemCount_,
                        other.recentScoredItemCount_ != 0, other.recentScoredItemCount_);
                recomSource_ = visitor.visitString(!recomSource_.isEmpty(), recomSource_,
                        !other.recomSource_.isEmpty(), other.recomSource_);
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
                        // Tags combine field number and wire type: 10 is field 1 length-delimited
                        // (1 << 3 | 2), and 24 is field 3 varint (3 << 3 | 0).
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // Fields with no case here are stepped over and lost; a false
                                // result marks an end-group tag and stops the loop.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            case 10: {
                                recommendGroup_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 18: {
                                recommendStage_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 24: {
                                // A repeated tag overwrites the earlier value, so the last
                                // occurrence wins.
                                recentScoredItemCount_ = input.readInt32();
                                break;
                            }
                            case 34: {
                                recomSource_ = input.readStringRequireUtf8();
                                break;
                            }
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // Wrapped because dynamicMethod can't throw checked exceptions; the partly
                        // filled message goes along with the error.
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
                // Checked on both sides of the lock so only one parser is created even when first
                // calls overlap; volatile makes the published parser visible to other threads.
                if (PARSER == null) {
                    synchronized (ImageInfo.class) {
                        if (PARSER == null) {
                            PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<ImageInfo>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        // Any MethodToInvoke value not handled above ends here.
        throw new UnsupportedOperationException();
    }

    private static volatile com.google.protobuf.Parser<ImageInfo> PARSER;

    private static final ImageInfo DEFAULT_INSTANCE;

    static {
        // Runs at class load, before any newBuilder or parser call can reach DEFAULT_INSTANCE;
        // makeImmutable fixes it as the shared template.
        DEFAULT_INSTANCE = new ImageInfo();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class ImageInfoBuilder extends
            com.google.protobuf.GeneratedMessageLite.Builder<ImageInfo, ImageInfoBuilder> implements com.google.protobuf.MessageLiteOrBuilder {
        private ImageInfoBuilder() {
            // The base Builder holds DEFAULT_INSTANCE as its template and edits a separate mutable
            // instance.
            super(DEFAULT_INSTANCE);
        }

        /**
         * <code>string recommend_group = 1;</code>
         */
        public ImageInfoBuilder setRecommendGroup(String value) {
            // copyOnWrite comes first, so a message already returned by build() is copied rather
            // than modified; the private setter still rejects null.
            copyOnWrite();
            ((ImageInfo) instance).setRecommendGroup(value);
            return this;
        }

        /**
         * <code>string recommend_stage = 2;</code>
         */
        public ImageInfoBuilder setRecommendStage(String value) {
            copyOnWrite();
            ((ImageInfo) instance).setRecommendStage(value);
            return this;
        }

        /**
         * <code>int32 recent_scored_item_count = 3;</code>
         */
        public ImageInfoBuilder setRecentScoredItemCount(int value) {
            // Chainable like the other setters; the int needs no null check.
            copyOnWrite();
            ((ImageInfo) instance).setRecentScoredItemCount(value);
            return this;
        }

        /**
         * <code>string recom_source = 4;</code>
         */
        public ImageInfoBuilder setRecomSource(String value) {
            copyOnWrite();
            ((ImageInfo) instance).setRecomSource(value);
            return this;
        }
    }
}
