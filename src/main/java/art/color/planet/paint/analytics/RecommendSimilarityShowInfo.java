/*
 * Holds three strings, recommendedImgId_, imgId_ and algoVersion_, as an immutable protobuf-lite
 * message that is put together through its nested builder. A caller gets a builder from
 * createBuilder, which starts from the shared immutable DEFAULT_INSTANCE, calls the setters and
 * then builds. writeTo and getSerializedSize encode the result, and parser() decodes bytes through
 * the MERGE_FROM_STREAM case of dynamicMethod. An empty field is neither written nor counted, so
 * it reads back as empty.
 */
package art.color.planet.paint.analytics;

import java.io.IOException;

/**
 * Payload of the four RECOMMEND_SIMILARITY_* actions.
 * <p>
 * Written in the style of the protobuf-lite 3.0 generated messages beside it (ItemRecord); the
 * .proto is not in the tree, so only the members the app uses are here, and the field numbers
 * follow the order of the setters the callers use.
 */
public final class RecommendSimilarityShowInfo extends
        com.google.protobuf.GeneratedMessageLite<RecommendSimilarityShowInfo, RecommendSimilarityShowInfo.RecommendSimilarityShowInfoBuilder>
        implements com.google.protobuf.MessageLiteOrBuilder {
    /**
     * <code>string recommended_img_id = 1;</code>
     */
    private String recommendedImgId_ = "";
    /**
     * <code>string img_id = 2;</code>
     */
    private String imgId_ = "";
    /**
     * <code>string algo_version = 3;</code>
     */
    private String algoVersion_ = "";

    /**
     * Private, so instances come only from the static block, NEW_MUTABLE_INSTANCE and parsing;
     * each field starts at its empty default.
     */
    private RecommendSimilarityShowInfo() {
    }

    /**
     * <code>string recommended_img_id = 1;</code>
     */
    private void setRecommendedImgId(String value) {
        // Null is rejected before storing because writeTo, getSerializedSize and VISIT call
        // isEmpty on the field, which would throw on null.
        if (value == null) {
            throw new NullPointerException();
        }
        recommendedImgId_ = value;
    }

    /**
     * <code>string img_id = 2;</code>
     */
    private void setImgId(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        imgId_ = value;
    }

    /**
     * <code>string algo_version = 3;</code>
     */
    private void setAlgoVersion(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        algoVersion_ = value;
    }

    /**
     * Writes the fields in number order and skips any field still at its default. These skip
     * tests must match those in getSerializedSize.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws IOException {
        // With recommendedImgId_ set to "abc" this writes tag byte 10 (field 1 times 8 plus wire
        // type 2), then a length byte 3, then the three UTF-8 bytes.
        if (!recommendedImgId_.isEmpty()) {
            output.writeString(1, recommendedImgId_);
        }
        if (!imgId_.isEmpty()) {
            output.writeString(2, imgId_);
        }
        if (!algoVersion_.isEmpty()) {
            output.writeString(3, algoVersion_);
        }
    }

    /**
     * Gives the encoded length in bytes and computes it only once. Later calls return
     * memoizedSerializedSize, where -1 means not yet computed, so field values must not change
     * after the first call.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (!recommendedImgId_.isEmpty()) {
            // Each string costs a tag byte, a varint length and its UTF-8 bytes: "abc" adds 1 + 1
            // + 3 = 5, and all three fields set to "abc" give 15.
            size += com.google.protobuf.CodedOutputStream.computeStringSize(1, recommendedImgId_);
        }
        if (!imgId_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(2, imgId_);
        }
        if (!algoVersion_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(3, algoVersion_);
        }
        memoizedSerializedSize = size;
        return size;
    }

    public static RecommendSimilarityShowInfoBuilder createBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static com.google.protobuf.Parser<RecommendSimilarityShowInfo> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * The protobuf-lite base class routes instance creation, builder creation, merging, parsing
     * and parser lookup through this one switch; arg0 and arg1 mean something different in each
     * case.
     */
    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new RecommendSimilarityShowInfo();
            }
            case IS_INITIALIZED: {
                // A non-null result marks the message as initialized; no field here has a check.
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // No field holds a mutable collection, so there is nothing to freeze.
                return null;
            }
            case NEW_BUILDER: {
                return new RecommendSimilarityShowInfoBuilder();
            }
            case VISIT: {
                // Each visitString call passes a has flag and a value for this and for other. In a
                // merge, a non-empty value in other replaces this one and an empty one keeps it:
                // merging imgId_ "b" into "a" gives "b", while merging "" into "a" keeps "a".
                com.google.protobuf.GeneratedMessageLite.Visitor visitor =
                        (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                RecommendSimilarityShowInfo other = (RecommendSimilarityShowInfo) arg1;
                recommendedImgId_ = visitor.visitString(!recommendedImgId_.isEmpty(), recommendedImgId_,
                        !other.recommendedImgId_.isEmpty(), other.recommendedImgId_);
                imgId_ = visitor.visitString(!imgId_.isEmpty(), imgId_,
                        !other.imgId_.isEmpty(), other.imgId_);
                algoVersion_ = visitor.visitString(!algoVersion_.isEmpty(), algoVersion_,
                        !other.algoVersion_.isEmpty(), other.algoVersion_);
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
                        // readTag returns 0 at the end of the input, and case 0 below turns that
                        // into the loop's exit.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // Unknown tags are skipped so the rest of the message still
                                // parses; skipField returns false on an end-group tag, which also
                                // stops the loop.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            // Each tag is the field number times 8 plus wire type 2, so 10, 18 and
                            // 26 are fields 1, 2 and 3. If a tag appears twice, the later string
                            // wins, and invalid UTF-8 throws InvalidProtocolBufferException.
                            case 10: {
                                recommendedImgId_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 18: {
                                imgId_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 26: {
                                algoVersion_ = input.readStringRequireUtf8();
                                break;
                            }
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // dynamicMethod declares no checked exception, so the error is wrapped in
                        // RuntimeException with the partly filled message attached.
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
                // Double-checked locking on the volatile PARSER builds the parser once, even if
                // several threads arrive together.
                if (PARSER == null) {
                    synchronized (RecommendSimilarityShowInfo.class) {
                        if (PARSER == null) {
                            PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<RecommendSimilarityShowInfo>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }

    private static volatile com.google.protobuf.Parser<RecommendSimilarityShowInfo> PARSER;

    private static final RecommendSimilarityShowInfo DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new RecommendSimilarityShowInfo();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class RecommendSimilarityShowInfoBuilder extends
            com.google.protobuf.GeneratedMessageLite.Builder<RecommendSimilarityShowInfo, RecommendSimilarityShowInfoBuilder> implements com.google.protobuf.MessageLiteOrBuilder {
        private RecommendSimilarityShowInfoBuilder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * <code>string recommended_img_id = 1;</code>
         */
        public RecommendSimilarityShowInfoBuilder setRecommendedImgId(String value) {
            // copyOnWrite gives the builder its own instance before the first change, so neither
            // the default nor a message built earlier is altered; returning this lets setter calls
            // chain.
            copyOnWrite();
            ((RecommendSimilarityShowInfo) instance).setRecommendedImgId(value);
            return this;
        }

        /**
         * <code>string img_id = 2;</code>
         */
        public RecommendSimilarityShowInfoBuilder setImgId(String value) {
            copyOnWrite();
            ((RecommendSimilarityShowInfo) instance).setImgId(value);
            return this;
        }

        /**
         * <code>string algo_version = 3;</code>
         */
        public RecommendSimilarityShowInfoBuilder setAlgoVersion(String value) {
            copyOnWrite();
            ((RecommendSimilarityShowInfo) instance).setAlgoVersion(value);
            return this;
        }
    }
}
