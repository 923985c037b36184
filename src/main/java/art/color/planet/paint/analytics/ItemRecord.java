/*
 * Defines a protobuf lite message with two int32 fields, two enum fields and a string label,
 * together with its builder and its two enum types. Callers get a builder from createBuilder and
 * set fields through it; each builder setter copies the shared immutable DEFAULT_INSTANCE before a
 * private setter changes it. writeTo and getSerializedSize emit only fields that differ from their
 * defaults, in field-number order. dynamicMethod answers the library's requests: new instances,
 * builders, merging, stream parsing and the lazily built parser. Enum fields are kept as raw ints,
 * so a number with no matching constant survives a parse and a later write.
 */
package art.color.planet.paint.analytics;

import java.io.IOException;

/**
 * <pre>
 * <h1>道具</h1>
 * </pre>
 */
public final class ItemRecord extends
        com.google.protobuf.GeneratedMessageLite<ItemRecord, ItemRecord.ItemRecordBuilder>
        implements com.google.protobuf.MessageLiteOrBuilder {
    /**
     * <code>int32 amount = 1;</code>
     */
    private int amount_;
    /**
     * <code>int32 balance = 2;</code>
     */
    private int balance_;
    /**
     * <code>ItemType type = 3;</code>
     */
    private int type_;
    /**
     * <code>ItemOperation operation = 4;</code>
     */
    private int operation_;
    /**
     * <code>string label = 5;</code>
     */
    private String label_ = "";

    /**
     * Within this file, instances come only from the static block and NEW_MUTABLE_INSTANCE in dynamicMethod.
     * Every field starts at its default: 0 for numbers and enums, "" for label.
     */
    private ItemRecord() {
    }


    /**
     * <code>int32 amount = 1;</code>
     */
    private void setAmount(int value) {

        // Any int is accepted, including zero and negatives; zero is the default and is then left
        // out by writeTo.
        amount_ = value;
    }


    /**
     * <code>int32 balance = 2;</code>
     */
    private void setBalance(int value) {

        balance_ = value;
    }

    /**
     * <code>ItemType type = 3;</code>
     */
    private void setType(ItemType value) {
        // Rejecting null here means type_ always holds the number of a real constant when set
        // through this path.
        if (value == null) {
            throw new NullPointerException();
        }

        type_ = value.getNumber();
    }

    /**
     * <code>ItemOperation operation = 4;</code>
     */
    private void setOperation(ItemOperation value) {
        if (value == null) {
            throw new NullPointerException();
        }

        operation_ = value.getNumber();
    }

    /**
     * <code>string label = 5;</code>
     */
    private void setLabel(
            String value) {
        // The null check keeps label_ non-null, which the isEmpty calls in writeTo,
        // getSerializedSize and VISIT depend on.
        if (value == null) {
            throw new NullPointerException();
        }

        label_ = value;
    }

    /**
     * <code>string label = 5;</code>
     */

    public String getLabel() {
        return label_;
    }

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws IOException {
        // Proto3 style: a field equal to its default is not written, so an all-default record
        // serializes to zero bytes.
        if (amount_ != 0) {
            output.writeInt32(1, amount_);
        }
        if (balance_ != 0) {
            output.writeInt32(2, balance_);
        }
        // UNKNOWN_TYPE has number 0, so this is the same zero test VISIT uses for type_.
        if (type_ != ItemRecord.ItemType.UNKNOWN_TYPE.getNumber()) {
            output.writeEnum(3, type_);
        }
        if (operation_ != ItemRecord.ItemOperation.UNKNOWN.getNumber()) {
            output.writeEnum(4, operation_);
        }
        if (!label_.isEmpty()) {
            output.writeString(5, getLabel());
        }
    }

    @Override
    public int getSerializedSize() {
        // A value other than -1 in memoizedSerializedSize is returned at once; otherwise the size is
        // computed here and stored back there.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        // These conditions must match writeTo exactly, or the stored size would disagree with the
        // bytes written. For example, amount 5 adds 2 bytes (one tag byte, one varint byte), and
        // label "ab" adds 4 (tag, length, two chars).
        if (amount_ != 0) {
            size += com.google.protobuf.CodedOutputStream
                    .computeInt32Size(1, amount_);
        }
        if (balance_ != 0) {
            size += com.google.protobuf.CodedOutputStream
                    .computeInt32Size(2, balance_);
        }
        if (type_ != ItemRecord.ItemType.UNKNOWN_TYPE.getNumber()) {
            size += com.google.protobuf.CodedOutputStream
                    .computeEnumSize(3, type_);
        }
        if (operation_ != ItemRecord.ItemOperation.UNKNOWN.getNumber()) {
            size += com.google.protobuf.CodedOutputStream
                    .computeEnumSize(4, operation_);
        }
        if (!label_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(5, getLabel());
        }
        memoizedSerializedSize = size;
        return size;
    }

    public static ItemRecordBuilder createBuilder() {
        // The builder starts out sharing DEFAULT_INSTANCE and copies it on its first change.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static com.google.protobuf.Parser<ItemRecord> parser() {
        // getParserForType reaches the GET_PARSER case below.
        return DEFAULT_INSTANCE.getParserForType();
    }

    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ItemRecord();
            }
            case IS_INITIALIZED: {
                // No field is required, so the default instance is returned on every call.
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // Every field is an int or a String, so there is nothing nested to freeze.
                return null;
            }
            case NEW_BUILDER: {
                return new ItemRecordBuilder();
            }
            case VISIT: {
                com.google.protobuf.GeneratedMessageLite.Visitor visitor =
                        (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                ItemRecord other = (ItemRecord) arg1;
                // A field counts as present when it is nonzero or non-empty. With the library's
                // merge visitor, a present value in other replaces this one, and an absent one
                // leaves this value unchanged.
                amount_ = visitor.visitInt(amount_ != 0, amount_,
                        other.amount_ != 0, other.amount_);
                balance_ = visitor.visitInt(balance_ != 0, balance_,
                        other.balance_ != 0, other.balance_);
                type_ = visitor.visitInt(type_ != 0, type_,
                        other.type_ != 0, other.type_);
                operation_ = visitor.visitInt(operation_ != 0, operation_,
                        other.operation_ != 0, other.operation_);
                label_ = visitor.visitString(!label_.isEmpty(), label_,
                        !other.label_.isEmpty(), other.label_);
                if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {

                }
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
                        // readTag returns 0 at the end of input, which ends the loop normally.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                            break;
                        }
                        switch (tag) {
                            default: {
                                // Unknown fields are skipped. skipField returns false on an
                                // end-group tag, which also stops reading.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            // Each tag is the field number shifted left by three plus the wire
                            // type. Field 1 as a varint gives 1 << 3 | 0 = 8, and fields 2 to 4
                            // likewise give 16, 24 and 32.
                            case 8: {

                                // If the tag repeats, the last value read wins.
                                amount_ = input.readInt32();
                                break;
                            }
                            case 16: {

                                balance_ = input.readInt32();
                                break;
                            }
                            case 24: {
                                int rawValue = input.readEnum();

                                // The raw number is stored without checking it against ItemType;
                                // for example, 7 is kept as 7 and written back because it is
                                // nonzero.
                                type_ = rawValue;
                                break;
                            }
                            case 32: {
                                int rawValue = input.readEnum();

                                operation_ = rawValue;
                                break;
                            }
                            // Field 5 with length-delimited wire type 2 gives 5 << 3 | 2 = 42.
                            case 42: {
                                // Bytes that are not valid UTF-8 raise
                                // InvalidProtocolBufferException, which the catch below rethrows.
                                String s = input.readStringRequireUtf8();

                                label_ = s;
                                break;
                            }
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // dynamicMethod declares no checked exceptions, so both failures leave as
                        // RuntimeException; an IOException is first wrapped in
                        // InvalidProtocolBufferException with its message.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new com.google.protobuf.InvalidProtocolBufferException(
                                        e.getMessage()).setUnfinishedMessage(this));
                    }
                }
            }
            // MERGE_FROM_STREAM has no return of its own; once the loop ends, control falls
            // through to here and returns DEFAULT_INSTANCE.
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking: the volatile PARSER lets the unsynchronized first read
                // see a fully built parser, and the second check stops two threads from each
                // creating one.
                if (PARSER == null) {
                    synchronized (ItemRecord.class) {
                        if (PARSER == null) {
                            PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<ItemRecord>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        // Reached for any MethodToInvoke value not handled above.
        throw new UnsupportedOperationException();
    }


    private static volatile com.google.protobuf.Parser<ItemRecord> PARSER;

    /**
     * A single shared instance with every field at its default; builders and the parser start from
     * it.
     */
    private static final ItemRecord DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new ItemRecord();
        // Freezing it means the shared instance can only be changed through a copy.
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * <pre>
     *  道具类型
     * </pre>
     */
    public enum ItemType
            implements com.google.protobuf.Internal.EnumLite {
        /**
         * <code>UNKNOWN_TYPE = 0;</code>
         */
        UNKNOWN_TYPE(0),
        /**
         * <code>COIN = 1;</code>
         */
        COIN(1),
        /**
         * <pre>
         *   提示
         * </pre>
         * <p>
         * <code>HINT = 2;</code>
         */
        HINT(2),
        /**
         * <pre>
         *   画笔
         * </pre>
         * <p>
         * <code>BRUSH = 3;</code>
         */
        BRUSH(3),
        /**
         * Has number -1 and is skipped by the lookup below, so looking up -1 returns null.
         */
        UNRECOGNIZED(-1),
        ;


        private static final com.google.protobuf.Internal.EnumLiteMap<ItemType>
                TYPE_CONVERTER = new com.google.protobuf.Internal.EnumLiteMap<ItemType>() {
            @Override
            public ItemType findValueByNumber(int number) {
                // A linear search over all constants. A number with no match, such as 5, returns
                // null.
                for (ItemType value : values()) {
                    if (value != UNRECOGNIZED && value.number == number) {
                        return value;
                    }
                }
                return null;
            }
        };

        public final int getNumber() {
            return this.number;
        }

        private final int number;

        ItemType(int value) {
            this.number = value;
        }
    }

    /**
     * Operation codes for field 4. Like ItemType, it has a zero default that writeTo leaves out
     * and an UNRECOGNIZED constant that the lookup skips.
     */
    public enum ItemOperation
            implements com.google.protobuf.Internal.EnumLite {
        /**
         * <code>UNKNOWN = 0;</code>
         */
        UNKNOWN(0),
        /**
         * <code>GET = 1;</code>
         */
        GET(1),
        /**
         * <code>CONSUME = 2;</code>
         */
        CONSUME(2),
        UNRECOGNIZED(-1),
        ;


        private static final com.google.protobuf.Internal.EnumLiteMap<ItemOperation>
                OPERATION_CONVERTER = new com.google.protobuf.Internal.EnumLiteMap<ItemOperation>() {
            @Override
            public ItemOperation findValueByNumber(int number) {
                // Same search as in ItemType: the first constant whose number matches is returned,
                // otherwise null.
                for (ItemOperation value : values()) {
                    if (value != UNRECOGNIZED && value.number == number) {
                        return value;
                    }
                }
                return null;
            }
        };

        public final int getNumber() {
            return this.number;
        }

        private final int number;

        ItemOperation(int value) {
            this.number = value;
        }
    }

    /**
     * A mutable front for ItemRecord. Its public setters delegate to the message's private setters
     * on the builder's own instance.
     */
    public static final class ItemRecordBuilder extends
            com.google.protobuf.GeneratedMessageLite.Builder<ItemRecord, ItemRecordBuilder> implements com.google.protobuf.MessageLiteOrBuilder {
        private ItemRecordBuilder() {
            // The builder begins from the shared default, and the first copyOnWrite replaces it
            // with a private copy.
            super(DEFAULT_INSTANCE);
        }

        /**
         * <code>int32 amount = 1;</code>
         */
        public ItemRecordBuilder setAmount(int value) {
            // copyOnWrite must come before the mutation, otherwise the shared DEFAULT_INSTANCE, or
            // a message already built from this builder, would be changed in place.
            copyOnWrite();
            ((ItemRecord) instance).setAmount(value);
            return this;
        }


        /**
         * <code>int32 balance = 2;</code>
         */
        public ItemRecordBuilder setBalance(int value) {
            copyOnWrite();
            ((ItemRecord) instance).setBalance(value);
            return this;
        }

        /**
         * <code>ItemType type = 3;</code>
         */
        public ItemRecordBuilder setType(ItemType value) {
            // A null value passes copyOnWrite and then throws NullPointerException inside setType,
            // leaving the copied instance unchanged.
            copyOnWrite();
            ((ItemRecord) instance).setType(value);
            return this;
        }

        /**
         * <code>ItemOperation operation = 4;</code>
         */
        public ItemRecordBuilder setOperation(ItemOperation value) {
            copyOnWrite();
            ((ItemRecord) instance).setOperation(value);
            return this;
        }

        /**
         * <code>string label = 5;</code>
         */
        public ItemRecordBuilder setLabel(
                String value) {
            // Same order as the other setters: copy first, then a null check in setLabel before
            // assignment.
            copyOnWrite();
            ((ItemRecord) instance).setLabel(value);
            return this;
        }
    }

}
