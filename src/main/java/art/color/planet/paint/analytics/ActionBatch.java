/*
 * Holds an app's package name, version, platform and a list of ActionInfo records as one
 * protobuf-lite message, filled through ActionBatchBuilder and encoded by writeTo. The builder's
 * public setters call copyOnWrite and then the private setters here, which refuse null and copy
 * the action list before appending. writeTo and getSerializedSize walk the same fields with the
 * same skip tests, and the size is cached in memoizedSerializedSize. dynamicMethod serves the
 * protobuf runtime: it creates instances and builders, freezes the list, merges through a visitor,
 * parses from a stream and hands out one shared parser built from the immutable DEFAULT_INSTANCE.
 */
package art.color.planet.paint.analytics;

import java.io.IOException;

/**
 * One upload of the "dohko" queue: the queued ActionInfo records with the app they come from.
 * <p>
 * Written in the style of the protobuf-lite 3.0 generated messages beside it (ItemRecord); the
 * .proto is not in the tree, so only the members the app uses are here, and the field numbers
 * follow the order of the setters the callers use.
 */
public final class ActionBatch extends
        com.google.protobuf.GeneratedMessageLite<ActionBatch, ActionBatch.ActionBatchBuilder>
        implements com.google.protobuf.MessageLiteOrBuilder {
    /**
     * <code>string package = 1;</code>
     */
    private String package_ = "";
    /**
     * <code>string app_version = 2;</code>
     */
    private String appVersion_ = "";
    /**
     * <code>string platform = 3;</code>
     */
    private String platform_ = "";
    /**
     * <code>repeated ActionInfo actions = 4;</code>
     */
    private com.google.protobuf.Internal.ProtobufList<ActionInfo> actions_ = emptyProtobufList();

    /**
     * Private so that new instances come only from NEW_MUTABLE_INSTANCE and the static block;
     * callers go through newBuilder.
     */
    private ActionBatch() {
    }

    /**
     * <code>string package = 1;</code>
     */
    private void setPackage(String value) {
        // proto3 strings have no null state, and refusing null keeps package_ non-null so the
        // isEmpty tests in writeTo, getSerializedSize and VISIT cannot throw.
        if (value == null) {
            throw new NullPointerException();
        }
        package_ = value;
    }

    /**
     * <code>string app_version = 2;</code>
     */
    private void setAppVersion(String value) {
        // Same null rule as setPackage. An empty string is accepted and behaves as if the field
        // were never set, because writeTo then leaves field 2 out.
        if (value == null) {
            throw new NullPointerException();
        }
        appVersion_ = value;
    }

    /**
     * <code>string platform = 3;</code>
     */
    private void setPlatform(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        platform_ = value;
    }

    /**
     * <code>repeated ActionInfo actions = 4;</code>
     */
    private void ensureActionsIsMutable() {
        // The default emptyProtobufList and any list frozen by MAKE_IMMUTABLE report that they are
        // not modifiable. The first add after either one therefore copies the list. Without the
        // copy, add would throw, and a list shared with a built message could change.
        if (!actions_.isModifiable()) {
            actions_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(actions_);
        }
    }

    /**
     * <code>repeated ActionInfo actions = 4;</code>
     */
    private void addActions(ActionInfo value) {
        // A null element is refused before any copy is made, so a failed call leaves actions_ as
        // it was.
        if (value == null) {
            throw new NullPointerException();
        }
        ensureActionsIsMutable();
        actions_.add(value);
    }

    /**
     * Writes the fields in number order and skips any field still at its default. These skip
     * tests must match those in getSerializedSize.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws IOException {
        // For example, a batch with package "" and two actions writes no field 1 at all, followed
        // by two field 4 entries. A reader gets "" for package either way.
        if (!package_.isEmpty()) {
            output.writeString(1, package_);
        }
        if (!appVersion_.isEmpty()) {
            output.writeString(2, appVersion_);
        }
        if (!platform_.isEmpty()) {
            output.writeString(3, platform_);
        }
        // Each action becomes its own length-delimited field 4 record, written in list order. An
        // empty list writes nothing.
        for (int i = 0; i < actions_.size(); i++) {
            output.writeMessage(4, actions_.get(i));
        }
    }

    @Override
    public int getSerializedSize() {
        // -1 marks a size that has not been computed yet. Once computed, the size is reused, which
        // stays correct because a built message no longer changes.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (!package_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(1, package_);
        }
        if (!appVersion_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(2, appVersion_);
        }
        if (!platform_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(3, platform_);
        }
        // computeMessageSize counts the tag, the length prefix and the nested ActionInfo's own
        // size, so each action adds more than its bare payload.
        for (int i = 0; i < actions_.size(); i++) {
            size += com.google.protobuf.CodedOutputStream.computeMessageSize(4, actions_.get(i));
        }
        memoizedSerializedSize = size;
        return size;
    }

    public static ActionBatchBuilder newBuilder() {
        // The builder is seeded from the immutable, empty DEFAULT_INSTANCE. It starts with every
        // field at its default, and the default itself is never changed.
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ActionBatch();
            }
            case IS_INITIALIZED: {
                // A non-null answer tells the runtime that the message is initialized. There are
                // no required fields, so every instance qualifies.
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // Freezing the list here is what sends later adds through the copy in
                // ensureActionsIsMutable. The string fields need nothing, because String is
                // immutable.
                actions_.makeImmutable();
                return null;
            }
            case NEW_BUILDER: {
                return new ActionBatchBuilder();
            }
            case VISIT: {
                com.google.protobuf.GeneratedMessageLite.Visitor visitor =
                        (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                ActionBatch other = (ActionBatch) arg1;
                // Each visit passes whether this side and the other side hold a non-default value.
                // When merging, a default in other, such as "", does not overwrite a value already
                // set here.
                package_ = visitor.visitString(!package_.isEmpty(), package_,
                        !other.package_.isEmpty(), other.package_);
                appVersion_ = visitor.visitString(!appVersion_.isEmpty(), appVersion_,
                        !other.appVersion_.isEmpty(), other.appVersion_);
                platform_ = visitor.visitString(!platform_.isEmpty(), platform_,
                        !other.platform_.isEmpty(), other.platform_);
                // Lists have no presence flag. When merging, other's actions are appended after
                // this message's own actions.
                actions_ = visitor.visitList(actions_, other.actions_);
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
                        // A tag is the field number shifted left three bits plus the wire type.
                        // The cases below are 1<<3|2=10, 2<<3|2=18, 3<<3|2=26 and 4<<3|2=34, where
                        // wire type 2 means length-delimited. Tag 0 means the input has ended.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // Unknown fields are skipped, so data with extra fields still
                                // parses. skipField returns false on an end-group tag, which also
                                // stops the loop.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            case 10: {
                                package_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 18: {
                                appVersion_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 26: {
                                platform_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 34: {
                                // Same copy as in ensureActionsIsMutable, because a freshly parsed
                                // instance begins with the immutable empty list.
                                if (!actions_.isModifiable()) {
                                    actions_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(actions_);
                                }
                                actions_.add(input.readMessage(ActionInfo.parser(), extensionRegistry));
                                break;
                            }
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // dynamicMethod declares no checked exceptions, so parse errors leave
                        // wrapped in RuntimeException, with the partly read message attached
                        // through setUnfinishedMessage.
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
                // Double-checked locking on the volatile PARSER builds one shared parser lazily.
                // The second null test stops two threads that both passed the first test from each
                // making a parser.
                if (PARSER == null) {
                    synchronized (ActionBatch.class) {
                        if (PARSER == null) {
                            PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<ActionBatch>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }

    private static volatile com.google.protobuf.Parser<ActionBatch> PARSER;

    private static final ActionBatch DEFAULT_INSTANCE;

    static {
        // Made immutable at class load, before any builder or parser uses it as a template.
        DEFAULT_INSTANCE = new ActionBatch();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class ActionBatchBuilder extends
            com.google.protobuf.GeneratedMessageLite.Builder<ActionBatch, ActionBatchBuilder> implements com.google.protobuf.MessageLiteOrBuilder {
        private ActionBatchBuilder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * <code>string package = 1;</code>
         */
        public ActionBatchBuilder setPackage(String value) {
            // copyOnWrite gives the builder a private mutable instance before the change, so a
            // message already returned by build() is left as it was.
            copyOnWrite();
            ((ActionBatch) instance).setPackage(value);
            return this;
        }

        /**
         * <code>string app_version = 2;</code>
         */
        public ActionBatchBuilder setAppVersion(String value) {
            copyOnWrite();
            ((ActionBatch) instance).setAppVersion(value);
            return this;
        }

        /**
         * <code>string platform = 3;</code>
         */
        public ActionBatchBuilder setPlatform(String value) {
            copyOnWrite();
            ((ActionBatch) instance).setPlatform(value);
            return this;
        }

        /**
         * <code>repeated ActionInfo actions = 4;</code>
         */
        public ActionBatchBuilder addActions(ActionInfo value) {
            // Chained calls add actions in order, and writeTo emits them in that same order.
            copyOnWrite();
            ((ActionBatch) instance).addActions(value);
            return this;
        }
    }
}
