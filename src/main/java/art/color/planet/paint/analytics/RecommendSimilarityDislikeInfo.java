/*
 * An empty protobuf-lite message whose encoding is zero bytes; parsing it reads each field only to
 * throw it away, stopping at end of input or at an end-group tag. GeneratedMessageLite asks
 * dynamicMethod for each operation by MethodToInvoke, and the static block creates the immutable
 * DEFAULT_INSTANCE on which builders and the lazily created parser depend.
 */
package art.color.planet.paint.analytics;

import java.io.IOException;

/**
 * Oneof member of ActionInfo that the app never sets; it has no fields here.
 * <p>
 * Written in the style of the protobuf-lite 3.0 generated messages beside it (ItemRecord); the
 * .proto is not in the tree, so only the members the app uses are here, and the field numbers
 * follow the order of the setters the callers use.
 */
public final class RecommendSimilarityDislikeInfo extends
        com.google.protobuf.GeneratedMessageLite<RecommendSimilarityDislikeInfo, RecommendSimilarityDislikeInfo.RecommendSimilarityDislikeInfoBuilder>
        implements com.google.protobuf.MessageLiteOrBuilder {

    /**
     * Private, so no code outside this class creates instances.
     */
    private RecommendSimilarityDislikeInfo() {
    }

    /**
     * Writes the fields in number order and skips any field still at its default. These skip
     * tests must match those in getSerializedSize.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws IOException {
    }

    @Override
    public int getSerializedSize() {
        // Returns the cached size unless it is still -1, the value before the first computation.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        // An empty message has size 0, which matches writeTo writing nothing.
        size = 0;
        memoizedSerializedSize = size;
        return size;
    }

    public static com.google.protobuf.Parser<RecommendSimilarityDislikeInfo> parser() {
        // Each call yields the same parser, created by GET_PARSER the first time.
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new RecommendSimilarityDislikeInfo();
            }
            case IS_INITIALIZED: {
                // Any non-null reply means initialized, and with no required fields this always
                // holds.
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new RecommendSimilarityDislikeInfoBuilder();
            }
            case VISIT: {
                return this;
            }
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input =
                        (com.google.protobuf.CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite extensionRegistry =
                        (com.google.protobuf.ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            // 0 is what readTag gives at the end of input.
                            case 0:
                                done = true;
                                break;
                            default: {
                                // skipField consumes the field and discards it; false signals an
                                // end-group tag, which finishes this message.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // Attaches the message read so far to the error and throws it unchecked.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        // Other read failures are recast as InvalidProtocolBufferException so the
                        // cause type is uniform.
                        throw new RuntimeException(
                                new com.google.protobuf.InvalidProtocolBufferException(
                                        e.getMessage()).setUnfinishedMessage(this));
                    }
                }
            }
            // With no return of its own, MERGE_FROM_STREAM falls through to this case after the
            // loop and returns DEFAULT_INSTANCE.
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // The first null test runs without the lock and the second inside it, so only one
                // parser is made; PARSER being volatile makes the finished object visible to other
                // threads.
                if (PARSER == null) {
                    synchronized (RecommendSimilarityDislikeInfo.class) {
                        if (PARSER == null) {
                            PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<RecommendSimilarityDislikeInfo>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }

    private static volatile com.google.protobuf.Parser<RecommendSimilarityDislikeInfo> PARSER;

    private static final RecommendSimilarityDislikeInfo DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new RecommendSimilarityDislikeInfo();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class RecommendSimilarityDislikeInfoBuilder extends
            com.google.protobuf.GeneratedMessageLite.Builder<RecommendSimilarityDislikeInfo, RecommendSimilarityDislikeInfoBuilder> implements com.google.protobuf.MessageLiteOrBuilder {
        private RecommendSimilarityDislikeInfoBuilder() {
            // Every builder starts from DEFAULT_INSTANCE, which holds nothing, so a built message
            // is empty.
            super(DEFAULT_INSTANCE);
        }
    }
}
