/*
 * Holds four progress fields for an analytics action and converts them to and from the protobuf
 * wire format. Callers get a builder from createBuilder, call its public setters, which copy the
 * shared instance before changing it, and then build a message. writeTo and getSerializedSize emit
 * only the fields that are not at their default, and the size is cached in memoizedSerializedSize.
 * Parsing goes through parser(), whose lazily created parser drives the MERGE_FROM_STREAM branch
 * of dynamicMethod, while merges and comparisons go through its VISIT branch.
 */
package art.color.planet.paint.analytics;

import java.io.IOException;

/**
 * Payload of the PROGRESS_UPLOAD and PROGRESS_DOWNLOAD actions.
 * <p>
 * Written in the style of the protobuf-lite 3.0 generated messages beside it (ItemRecord); the
 * .proto is not in the tree, so only the members the app uses are here, and the field numbers
 * follow the order of the setters the callers use.
 */
public final class ProgressUploadInfo extends
        com.google.protobuf.GeneratedMessageLite<ProgressUploadInfo, ProgressUploadInfo.ProgressUploadInfoBuilder>
        implements com.google.protobuf.MessageLiteOrBuilder {
    /**
     * <code>int32 progress_start = 1;</code>
     */
    private int progressStart_;
    /**
     * <code>int32 progress_end = 2;</code>
     */
    private int progressEnd_;
    /**
     * <code>string marketing_name = 3;</code>
     */
    private String marketingName_ = "";
    /**
     * <code>string network_status = 4;</code>
     */
    private String networkStatus_ = "";

    /**
     * Private, so instances come only from NEW_MUTABLE_INSTANCE, the builder and the parser.
     */
    private ProgressUploadInfo() {
    }

    /**
     * <code>int32 progress_start = 1;</code>
     */
    private void setProgressStart(int value) {
        // Any int is kept, negatives included; zero is the default and is then left out of the
        // output.
        progressStart_ = value;
    }

    /**
     * <code>int32 progress_end = 2;</code>
     */
    private void setProgressEnd(int value) {
        progressEnd_ = value;
    }

    /**
     * <code>string marketing_name = 3;</code>
     */
    private void setMarketingName(String value) {
        // Null is rejected, but an empty string is accepted and then treated as unset, so it is
        // not written.
        if (value == null) {
            throw new NullPointerException();
        }
        marketingName_ = value;
    }

    /**
     * <code>string network_status = 4;</code>
     */
    private void setNetworkStatus(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        networkStatus_ = value;
    }

    /**
     * Writes the fields in number order and skips any field still at its default. These skip
     * tests must match those in getSerializedSize.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws IOException {
        // Each field number goes out with a wire type: fields 1 and 2 as varints, fields 3 and 4
        // as length-prefixed UTF-8. A default value sends nothing, so a reader sees 0 or "" either
        // way.
        if (progressStart_ != 0) {
            output.writeInt32(1, progressStart_);
        }
        if (progressEnd_ != 0) {
            output.writeInt32(2, progressEnd_);
        }
        if (!marketingName_.isEmpty()) {
            output.writeString(3, marketingName_);
        }
        if (!networkStatus_.isEmpty()) {
            output.writeString(4, networkStatus_);
        }
    }

    @Override
    public int getSerializedSize() {
        // A value of -1 means not yet computed; later calls return the cached value without
        // rechecking the fields.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (progressStart_ != 0) {
            // Example: a progressStart_ of 50 costs one tag byte plus one varint byte, 2 in total;
            // a negative value takes ten varint bytes.
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, progressStart_);
        }
        if (progressEnd_ != 0) {
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(2, progressEnd_);
        }
        if (!marketingName_.isEmpty()) {
            // Example: a marketingName_ of "abc" costs one tag byte, one length byte and three
            // data bytes, 5 in total.
            size += com.google.protobuf.CodedOutputStream.computeStringSize(3, marketingName_);
        }
        if (!networkStatus_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(4, networkStatus_);
        }
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * The builder starts from the shared default instance; the first setter call copies it, so the
     * default stays empty.
     */
    public static ProgressUploadInfoBuilder createBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static com.google.protobuf.Parser<ProgressUploadInfo> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ProgressUploadInfo();
            }
            case IS_INITIALIZED: {
                // A non-null answer reports the message as initialized; with no required fields
                // there is nothing to check.
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // Nothing needs freezing here, since every field is a primitive or a String.
                return null;
            }
            case NEW_BUILDER: {
                return new ProgressUploadInfoBuilder();
            }
            case VISIT: {
                com.google.protobuf.GeneratedMessageLite.Visitor visitor =
                        (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                ProgressUploadInfo other = (ProgressUploadInfo) arg1;
                // For each field, a value that is non-default in other replaces this one during a
                // merge, and a default value in other leaves this field as it is.
                progressStart_ = visitor.visitInt(progressStart_ != 0, progressStart_,
                        other.progressStart_ != 0, other.progressStart_);
                progressEnd_ = visitor.visitInt(progressEnd_ != 0, progressEnd_,
                        other.progressEnd_ != 0, other.progressEnd_);
                marketingName_ = visitor.visitString(!marketingName_.isEmpty(), marketingName_,
                        !other.marketingName_.isEmpty(), other.marketingName_);
                networkStatus_ = visitor.visitString(!networkStatus_.isEmpty(), networkStatus_,
                        !other.networkStatus_.isEmpty(), other.networkStatus_);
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
                        // readTag returns 0 at the end of input, which ends the loop.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // Unknown fields are skipped; skipField returns false at an
                                // end-group tag, which also stops reading.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            // A tag is the field number times 8 plus the wire type: 8 and 16 are
                            // fields 1 and 2 as varints (type 0), and 26 and 34 are fields 3 and 4
                            // as length-prefixed values (type 2).
                            case 8: {
                                progressStart_ = input.readInt32();
                                break;
                            }
                            case 16: {
                                progressEnd_ = input.readInt32();
                                break;
                            }
                            case 26: {
                                // Bytes that are not valid UTF-8 raise
                                // InvalidProtocolBufferException, which is caught below.
                                marketingName_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 34: {
                                networkStatus_ = input.readStringRequireUtf8();
                                break;
                            }
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // Both kinds of failure are rethrown unchecked and carry this partly
                        // filled message; fields read before the error keep their values.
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
                // Double-checked locking on the volatile field creates at most one parser, even
                // when threads race to get it.
                if (PARSER == null) {
                    synchronized (ProgressUploadInfo.class) {
                        if (PARSER == null) {
                            PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<ProgressUploadInfo>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }

    private static volatile com.google.protobuf.Parser<ProgressUploadInfo> PARSER;

    private static final ProgressUploadInfo DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new ProgressUploadInfo();
        // Frozen because every builder and the parser start from this one shared object.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class ProgressUploadInfoBuilder extends
            com.google.protobuf.GeneratedMessageLite.Builder<ProgressUploadInfo, ProgressUploadInfoBuilder> implements com.google.protobuf.MessageLiteOrBuilder {
        private ProgressUploadInfoBuilder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * <code>int32 progress_start = 1;</code>
         */
        public ProgressUploadInfoBuilder setProgressStart(int value) {
            // copyOnWrite first copies the instance if build has already handed it out, so a
            // message built earlier keeps its values.
            copyOnWrite();
            ((ProgressUploadInfo) instance).setProgressStart(value);
            return this;
        }

        /**
         * <code>int32 progress_end = 2;</code>
         */
        public ProgressUploadInfoBuilder setProgressEnd(int value) {
            copyOnWrite();
            ((ProgressUploadInfo) instance).setProgressEnd(value);
            return this;
        }

        /**
         * <code>string marketing_name = 3;</code>
         */
        public ProgressUploadInfoBuilder setMarketingName(String value) {
            copyOnWrite();
            ((ProgressUploadInfo) instance).setMarketingName(value);
            return this;
        }

        /**
         * <code>string network_status = 4;</code>
         */
        public ProgressUploadInfoBuilder setNetworkStatus(String value) {
            copyOnWrite();
            ((ProgressUploadInfo) instance).setNetworkStatus(value);
            return this;
        }
    }
}
