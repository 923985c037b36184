/*
 * Holds one analytics record of what the user did with a topic: an action number and an optional
 * nested TopicInfo, encoded in the protobuf binary format through the protobuf-lite runtime.
 * Callers get a builder from createBuilder, set fields through it and build an immutable message.
 * writeTo and getSerializedSize then encode that message and leave out fields still at their
 * defaults. The runtime drives everything else through dynamicMethod, which creates instances and
 * builders, merges two messages, parses bytes, and hands out the shared DEFAULT_INSTANCE and
 * PARSER.
 */
package art.color.planet.paint.analytics;

import java.io.IOException;

/**
 * Payload of a TOPIC_ACTION action.
 * <p>
 * Written in the style of the protobuf-lite 3.0 generated messages beside it (ItemRecord); the
 * .proto is not in the tree, so only the members the app uses are here, and the field numbers
 * follow the order of the setters the callers use.
 */
public final class TopicActionInfo extends
        com.google.protobuf.GeneratedMessageLite<TopicActionInfo, TopicActionInfo.TopicActionInfoBuilder>
        implements com.google.protobuf.MessageLiteOrBuilder {
    /**
     * <code>TopicAction action = 1;</code>
     */
    private int action_;
    /**
     * <code>TopicInfo topic_info = 2;</code>
     */
    private TopicInfo topicInfo_;

    /**
     * Private, so instances come only from dynamicMethod, the static block or the builder; fields
     * start at 0 and null, the values writeTo skips.
     */
    private TopicActionInfo() {
    }

    /**
     * <code>TopicAction action = 1;</code>
     */
    private void setAction(TopicAction value) {
        // Rejects null before reading its number, so a null argument leaves action_ unchanged.
        if (value == null) {
            throw new NullPointerException();
        }
        // Only the wire number is kept; for example CLICK stores 2, which writeTo later emits as
        // field 1.
        action_ = value.getNumber();
    }

    /**
     * <code>TopicInfo topic_info = 2;</code>
     */
    private void setTopicInfo(TopicInfo.TopicInfoBuilder builderForValue) {
        // The builder is built at this point, so changes made to it after this call do not reach
        // this message.
        topicInfo_ = builderForValue.build();
    }

    /**
     * Writes the fields in number order and skips any field still at its default. These skip
     * tests must match those in getSerializedSize.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws IOException {
        // UNKNOWN_ACTION is number 0, so an action that was never set is left out of the output.
        if (action_ != TopicAction.UNKNOWN_ACTION.getNumber()) {
            output.writeEnum(1, action_);
        }
        // Null means no topic was set; a TopicInfo that was set but is empty is still written, as
        // field 2 with length 0.
        if (topicInfo_ != null) {
            output.writeMessage(2, topicInfo_);
        }
    }

    @Override
    public int getSerializedSize() {
        // memoizedSerializedSize holds -1 until the first call and the cached total afterwards;
        // this is valid because a built message is not changed later.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (action_ != TopicAction.UNKNOWN_ACTION.getNumber()) {
            // For CLICK (2), this is one tag byte plus one varint byte, which gives 2.
            size += com.google.protobuf.CodedOutputStream.computeEnumSize(1, action_);
        }
        if (topicInfo_ != null) {
            // Counts the tag, the length prefix and the nested message's own getSerializedSize.
            size += com.google.protobuf.CodedOutputStream.computeMessageSize(2, topicInfo_);
        }
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * Starts from the empty default instance, so every field of the new builder is at its default.
     */
    public static TopicActionInfoBuilder createBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static com.google.protobuf.Parser<TopicActionInfo> parser() {
        // Returns the single parser created lazily in the GET_PARSER case.
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        // Each case answers one request from the protobuf-lite runtime; any other request reaches
        // the throw at the end.
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new TopicActionInfo();
            }
            // A non-null result tells the runtime the message is initialized; no field here is
            // required, so every instance passes.
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            // Nothing needs freezing, since the fields hold an int and an already built TopicInfo.
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new TopicActionInfoBuilder();
            }
            case VISIT: {
                com.google.protobuf.GeneratedMessageLite.Visitor visitor =
                        (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                TopicActionInfo other = (TopicActionInfo) arg1;
                // For both sides, the visitor gets whether the field differs from its default (0)
                // and the field's value; its result replaces this field.
                action_ = visitor.visitInt(action_ != 0, action_,
                        other.action_ != 0, other.action_);
                topicInfo_ = visitor.visitMessage(topicInfo_, other.topicInfo_);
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
                        // A tag packs the field number and the wire type as (number << 3) | type;
                        // readTag returns 0 at the end of the input.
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
                            // Tag 8 is field 1 with wire type 0 (varint); the raw number is stored
                            // without checking it against TopicAction.
                            case 8: {
                                action_ = input.readEnum();
                                break;
                            }
                            // Tag 18 is field 2 with wire type 2 (length-delimited).
                            case 18: {
                                TopicInfo.TopicInfoBuilder subBuilder = null;
                                // If field 2 appears twice, the earlier TopicInfo is merged with
                                // the new one instead of replaced: fields set in the later copy
                                // win, and the rest keep their earlier values.
                                if (topicInfo_ != null) {
                                    subBuilder = topicInfo_.toBuilder();
                                }
                                topicInfo_ = input.readMessage(TopicInfo.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(topicInfo_);
                                    topicInfo_ = subBuilder.buildPartial();
                                }
                                break;
                            }
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // setUnfinishedMessage attaches this partly filled message, so the fields
                        // read before the failure travel with the exception.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        // Plain I/O failures are converted to the same exception type before they
                        // are wrapped.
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
                // Double-checked locking: once the parser exists, the volatile read lets callers
                // skip the lock, and the lock makes concurrent first calls create only one parser.
                if (PARSER == null) {
                    synchronized (TopicActionInfo.class) {
                        if (PARSER == null) {
                            PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<TopicActionInfo>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }

    private static volatile com.google.protobuf.Parser<TopicActionInfo> PARSER;

    private static final TopicActionInfo DEFAULT_INSTANCE;

    static {
        // Built once when the class loads and made immutable, because createBuilder, parser and
        // every builder share it.
        DEFAULT_INSTANCE = new TopicActionInfo();
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * What the user did with a topic.
     */
    public enum TopicAction
            implements com.google.protobuf.Internal.EnumLite {
        /**
         * Number 0 is the default, so an action left unset or set to UNKNOWN_ACTION is never
         * written.
         */
        UNKNOWN_ACTION(0),
        SHOW(1),
        CLICK(2),
        COMPLETE(3),
        UNLOCK(4),
        UNRECOGNIZED(-1),
        ;

        public final int getNumber() {
            return this.number;
        }

        private final int number;

        TopicAction(int value) {
            this.number = value;
        }
    }

    /**
     * Wraps a TopicActionInfo instance; each setter returns the builder so that calls can be
     * chained before build.
     */
    public static final class TopicActionInfoBuilder extends
            com.google.protobuf.GeneratedMessageLite.Builder<TopicActionInfo, TopicActionInfoBuilder> implements com.google.protobuf.MessageLiteOrBuilder {
        private TopicActionInfoBuilder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * <code>TopicAction action = 1;</code>
         */
        public TopicActionInfoBuilder setAction(TopicAction value) {
            // copyOnWrite first gives the builder a private copy, so a message already returned by
            // build keeps its values.
            copyOnWrite();
            ((TopicActionInfo) instance).setAction(value);
            return this;
        }

        /**
         * <code>TopicInfo topic_info = 2;</code>
         */
        public TopicActionInfoBuilder setTopicInfo(TopicInfo.TopicInfoBuilder value) {
            copyOnWrite();
            ((TopicActionInfo) instance).setTopicInfo(value);
            return this;
        }
    }
}
