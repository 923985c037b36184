package art.color.planet.paint.analytics;

import java.io.IOException;

/**
 * <pre>
 * <h1>道具</h1>
 * </pre>
 */
public final class ItemRecord extends
        g.c.c.k_2<ItemRecord, ItemRecord.ItemRecordBuilder>
        implements g.c.c.q_2 {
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
     * Within this file, instances come only from the static block and NEW_MUTABLE_INSTANCE in j.
     * Every field starts at its default: 0 for numbers and enums, "" for label.
     */
    private ItemRecord() {
    }


    /**
     * <code>int32 amount = 1;</code>
     */
    private void setAmount(int value) {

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
        // Null is rejected. To clear the type, pass UNKNOWN_TYPE, whose number 0 is then left out
        // of the output.
        if (value == null) {
            throw new NullPointerException();
        }

        type_ = value.v();
    }

    /**
     * <code>ItemOperation operation = 4;</code>
     */
    private void setOperation(ItemOperation value) {
        if (value == null) {
            throw new NullPointerException();
        }

        operation_ = value.v();
    }

    /**
     * <code>string label = 5;</code>
     */
    private void setLabel(
            String value) {
        // Null is rejected; "" is the cleared value and is not serialized.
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

    /**
     * Writes fields 1 to 5 in number order and skips any field still at its default, so an amount
     * of 0 and an unset amount give the same bytes. These skip tests must match those in
     * getSerializedSize.
     */
    @Override
    public void e(g.c.c.g_2 output)
            throws IOException {
        if (amount_ != 0) {
            output.E(1, amount_);
        }
        if (balance_ != 0) {
            output.E(2, balance_);
        }
        if (type_ != ItemRecord.ItemType.UNKNOWN_TYPE.v()) {
            output.A(3, type_);
        }
        if (operation_ != ItemRecord.ItemOperation.UNKNOWN.v()) {
            output.A(4, operation_);
        }
        if (!label_.isEmpty()) {
            output.H(5, getLabel());
        }
    }

    @Override
    public int getSerializedSize() {
        // A value other than -1 in d is returned at once; otherwise the size is computed here and
        // stored back in d.
        int size = d;
        if (size != -1) return size;

        size = 0;
        if (amount_ != 0) {
            size += g.c.c.g_2
                    .l(1, amount_);
        }
        if (balance_ != 0) {
            size += g.c.c.g_2
                    .l(2, balance_);
        }
        if (type_ != ItemRecord.ItemType.UNKNOWN_TYPE.v()) {
            size += g.c.c.g_2
                    .h(3, type_);
        }
        if (operation_ != ItemRecord.ItemOperation.UNKNOWN.v()) {
            size += g.c.c.g_2
                    .h(4, operation_);
        }
        if (!label_.isEmpty()) {
            size += g.c.c.g_2.q(5, getLabel());
        }
        d = size;
        return size;
    }

    public static ItemRecordBuilder createBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static g.c.c.s_2<ItemRecord> parser() {
        return DEFAULT_INSTANCE.b();
    }

    protected final Object j(
            g.c.c.k_2.i_2 method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ItemRecord();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new ItemRecordBuilder();
            }
            case VISIT: {
                g.c.c.k_2.j_2 visitor =
                        (g.c.c.k_2.j_2) arg0;
                ItemRecord other = (ItemRecord) arg1;
                // Each field is passed with whether it differs from its default, both here and in
                // other. type_ and operation_ are tested against 0, the number of UNKNOWN_TYPE and
                // UNKNOWN.
                amount_ = visitor.f(amount_ != 0, amount_,
                        other.amount_ != 0, other.amount_);
                balance_ = visitor.f(balance_ != 0, balance_,
                        other.balance_ != 0, other.balance_);
                type_ = visitor.f(type_ != 0, type_,
                        other.type_ != 0, other.type_);
                operation_ = visitor.f(operation_ != 0, operation_,
                        other.operation_ != 0, other.operation_);
                label_ = visitor.g(!label_.isEmpty(), label_,
                        !other.label_.isEmpty(), other.label_);
                if (visitor == g.c.c.k_2.h_2.a) {

                }
                return this;
            }
            // This case has no return. When the loop ends, control falls into GET_DEFAULT_INSTANCE
            // and returns DEFAULT_INSTANCE, so no case may be placed between them.
            case MERGE_FROM_STREAM: {
                g.c.c.f_2 input =
                        (g.c.c.f_2) arg0;
                g.c.c.i_2 extensionRegistry =
                        (g.c.c.i_2) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.v();
                        // A tag of 0 cannot name a field, since field numbers start at 1, and it
                        // ends the loop.
                        if (tag == 0) {
                            done = true;
                            break;
                        }
                        // Each case is the field number shifted left by 3, plus the wire type. 8,
                        // 16, 24 and 32 are fields 1 to 4 as varints (type 0), and 42 is 5 << 3 |
                        // 2, the length-delimited label.
                        switch (tag) {
                            default: {
                                if (!input.y(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            case 8: {

                                amount_ = input.l();
                                break;
                            }
                            case 16: {

                                balance_ = input.l();
                                break;
                            }
                            case 24: {
                                // The raw number is stored without looking up a constant, so a
                                // number with no matching ItemType is kept in type_ as is.
                                int rawValue = input.j();

                                type_ = rawValue;
                                break;
                            }
                            case 32: {
                                int rawValue = input.j();

                                operation_ = rawValue;
                                break;
                            }
                            case 42: {
                                String s = input.u();

                                label_ = s;
                                break;
                            }
                        }
                    } catch (g.c.c.m_2 e) {
                        // j declares no checked exceptions, so both failures leave as
                        // RuntimeException; an IOException is first wrapped in g.c.c.m_2 with its
                        // message.
                        throw new RuntimeException(e.i(this));
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new g.c.c.m_2(
                                        e.getMessage()).i(this));
                    }
                }
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking: PARSER is volatile, so a thread that sees it non-null
                // also sees the finished parser, and at most one is created.
                if (PARSER == null) {
                    synchronized (ItemRecord.class) {
                        if (PARSER == null) {
                            PARSER = new g.c.c.k_2.c_2<ItemRecord>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }


    private static volatile g.c.c.s_2<ItemRecord> PARSER;

    /**
     * Shared default instance that createBuilder, parser and the builder constructor all start
     * from.
     */
    private static final ItemRecord DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new ItemRecord();
        DEFAULT_INSTANCE.p();
    }

    /**
     * <pre>
     *  道具类型
     * </pre>
     */
    public enum ItemType
            implements g.c.c.l_2.a {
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
        UNRECOGNIZED(-1),
        ;


        private static final g.c.c.l_2.b_2<ItemType>
                TYPE_CONVERTER = new g.c.c.l_2.b_2<ItemType>() {
        };

        public final int v() {
            return this.number;
        }

        private final int number;

        ItemType(int value) {
            this.number = value;
        }
    }

    public enum ItemOperation
            implements g.c.c.l_2.a {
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


        private static final g.c.c.l_2.b_2<ItemOperation>
                OPERATION_CONVERTER = new g.c.c.l_2.b_2<ItemOperation>() {
        };

        public final int v() {
            return this.number;
        }

        private final int number;

        ItemOperation(int value) {
            this.number = value;
        }
    }

    public static final class ItemRecordBuilder extends
            g.c.c.k_2.b_2<ItemRecord, ItemRecordBuilder> implements g.c.c.q_2 {
        private ItemRecordBuilder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * <code>int32 amount = 1;</code>
         */
        public ItemRecordBuilder setAmount(int value) {
            k();
            ((ItemRecord) c).setAmount(value);
            return this;
        }


        /**
         * <code>int32 balance = 2;</code>
         */
        public ItemRecordBuilder setBalance(int value) {
            k();
            ((ItemRecord) c).setBalance(value);
            return this;
        }

        /**
         * <code>ItemType type = 3;</code>
         */
        public ItemRecordBuilder setType(ItemType value) {
            k();
            ((ItemRecord) c).setType(value);
            return this;
        }

        /**
         * <code>ItemOperation operation = 4;</code>
         */
        public ItemRecordBuilder setOperation(ItemOperation value) {
            k();
            ((ItemRecord) c).setOperation(value);
            return this;
        }

        /**
         * <code>string label = 5;</code>
         */
        public ItemRecordBuilder setLabel(
                String value) {
            k();
            ((ItemRecord) c).setLabel(value);
            return this;
        }
    }

}
