/*
 * Records one COMPLETE action as a protobuf-lite message: a duration, a hint count, a preset
 * colour, a finished flag, a brush count, an item id, an algorithm version, a nested ImageInfo and
 * a topic id. CompleteInfoBuilder fills it through copy-on-write setters, and the PresetColor enum
 * is stored only as its number in presetColor_. writeTo and getSerializedSize share one
 * skip-if-default test per field, and the size is cached after the first call. dynamicMethod lets
 * the protobuf runtime create instances and builders, merge through a visitor, parse from a stream
 * and share one lazily built parser.
 */
package art.color.planet.paint.analytics;

import java.io.IOException;

/**
 * Payload of a COMPLETE action: the user finished an image.
 * <p>
 * Written in the style of the protobuf-lite 3.0 generated messages beside it (ItemRecord); the
 * .proto is not in the tree, so only the members the app uses are here, and the field numbers
 * follow the order of the setters the callers use.
 */
public final class CompleteInfo extends
        com.google.protobuf.GeneratedMessageLite<CompleteInfo, CompleteInfo.CompleteInfoBuilder>
        implements com.google.protobuf.MessageLiteOrBuilder {
    /**
     * <code>int32 duration = 1;</code>
     */
    private int duration_;
    /**
     * <code>int32 hint_times = 2;</code>
     */
    private int hintTimes_;
    /**
     * <code>PresetColor preset_color = 3;</code>
     */
    private int presetColor_;
    /**
     * <code>bool finished = 4;</code>
     */
    private boolean finished_;
    /**
     * <code>int32 brush_count = 5;</code>
     */
    private int brushCount_;
    /**
     * <code>string item_id = 6;</code>
     */
    private String itemId_ = "";
    /**
     * <code>string algo_version = 7;</code>
     */
    private String algoVersion_ = "";
    /**
     * <code>ImageInfo recom_info = 8;</code>
     */
    private ImageInfo recomInfo_;
    /**
     * <code>string topic_id = 9;</code>
     */
    private String topicId_ = "";

    /**
     * Private: new instances come from NEW_MUTABLE_INSTANCE and the static block.
     */
    private CompleteInfo() {
    }

    /**
     * <code>int32 duration = 1;</code>
     */
    private void setDuration(int value) {
        // There is no range check. A negative duration is stored and, as a sign-extended int32,
        // costs ten bytes on the wire.
        duration_ = value;
    }

    /**
     * <code>int32 hint_times = 2;</code>
     */
    private void setHintTimes(int value) {
        // Any int32 is stored. 0 is the default and leaves field 2 out.
        hintTimes_ = value;
    }

    /**
     * <code>PresetColor preset_color = 3;</code>
     */
    private void setPresetColor(PresetColor value) {
        // A null enum is refused. Only its number is kept, so getNumber decides what goes on the
        // wire; for example, PRESET_3 stores 3.
        if (value == null) {
            throw new NullPointerException();
        }
        presetColor_ = value.getNumber();
    }

    /**
     * <code>bool finished = 4;</code>
     */
    private void setFinished(boolean value) {
        // Only true is written; setting false is the same as never setting it.
        finished_ = value;
    }

    /**
     * <code>int32 brush_count = 5;</code>
     */
    private void setBrushCount(int value) {
        // A brush count of 0 cannot be told apart from an unset one on the wire, because writeTo
        // skips it.
        brushCount_ = value;
    }

    /**
     * <code>string item_id = 6;</code>
     */
    private void setItemId(String value) {
        // Null is refused so the isEmpty tests in writeTo and VISIT cannot throw.
        if (value == null) {
            throw new NullPointerException();
        }
        itemId_ = value;
    }

    /**
     * <code>string algo_version = 7;</code>
     */
    private void setAlgoVersion(String value) {
        // Null is refused; "" means no algorithm version and is not written.
        if (value == null) {
            throw new NullPointerException();
        }
        algoVersion_ = value;
    }

    /**
     * <code>ImageInfo recom_info = 8;</code>
     */
    private void setRecomInfo(ImageInfo.ImageInfoBuilder builderForValue) {
        // The builder is built now, so later edits to it do not reach this message. A null builder
        // throws NullPointerException.
        recomInfo_ = builderForValue.build();
    }

    /**
     * <code>string topic_id = 9;</code>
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
        // Example: duration 42 and finished true, with nothing else set, writes tag 8 with varint
        // 42, then tag 32 with 1, four bytes in all. The preset field is absent because NO_PRESET
        // is 0.
        if (duration_ != 0) {
            output.writeInt32(1, duration_);
        }
        if (hintTimes_ != 0) {
            output.writeInt32(2, hintTimes_);
        }
        // The default is NO_PRESET's number, 0, so the same number both means no preset and writes
        // nothing. The test here and the one in getSerializedSize must stay the same.
        if (presetColor_ != PresetColor.NO_PRESET.getNumber()) {
            output.writeEnum(3, presetColor_);
        }
        if (finished_) {
            output.writeBool(4, finished_);
        }
        if (brushCount_ != 0) {
            output.writeInt32(5, brushCount_);
        }
        // Strings are skipped when empty, so an id of "" costs no bytes and reads back as "".
        if (!itemId_.isEmpty()) {
            output.writeString(6, itemId_);
        }
        if (!algoVersion_.isEmpty()) {
            output.writeString(7, algoVersion_);
        }
        // A null recomInfo_ is the default and is left out. An ImageInfo that is set but empty
        // still costs its tag and a zero length.
        if (recomInfo_ != null) {
            output.writeMessage(8, recomInfo_);
        }
        if (!topicId_.isEmpty()) {
            output.writeString(9, topicId_);
        }
    }

    @Override
    public int getSerializedSize() {
        // -1 means the size has not been computed yet. A built message no longer changes, so the
        // cached total stays correct.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (duration_ != 0) {
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, duration_);
        }
        if (hintTimes_ != 0) {
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(2, hintTimes_);
        }
        // computeEnumSize encodes the number as an int32 varint, so PRESET_1 to PRESET_6 each take
        // one byte after the tag.
        if (presetColor_ != PresetColor.NO_PRESET.getNumber()) {
            size += com.google.protobuf.CodedOutputStream.computeEnumSize(3, presetColor_);
        }
        if (finished_) {
            size += com.google.protobuf.CodedOutputStream.computeBoolSize(4, finished_);
        }
        if (brushCount_ != 0) {
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(5, brushCount_);
        }
        if (!itemId_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(6, itemId_);
        }
        if (!algoVersion_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(7, algoVersion_);
        }
        if (recomInfo_ != null) {
            size += com.google.protobuf.CodedOutputStream.computeMessageSize(8, recomInfo_);
        }
        if (!topicId_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(9, topicId_);
        }
        memoizedSerializedSize = size;
        return size;
    }

    public static CompleteInfoBuilder createBuilder() {
        // Seeded from the frozen default, with every field at zero, false, "" or null.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static com.google.protobuf.Parser<CompleteInfo> parser() {
        // Returns the shared parser that GET_PARSER creates on first use.
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new CompleteInfo();
            }
            case IS_INITIALIZED: {
                // A non-null value reads as initialized; nothing here is required.
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // There is nothing to freeze: no repeated fields, and the strings and the built
                // ImageInfo do not change.
                return null;
            }
            case NEW_BUILDER: {
                return new CompleteInfoBuilder();
            }
            case VISIT: {
                com.google.protobuf.GeneratedMessageLite.Visitor visitor =
                        (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                CompleteInfo other = (CompleteInfo) arg1;
                // Each int uses != 0 as its presence flag, so a merge never lets a zero in other
                // overwrite a value set here.
                duration_ = visitor.visitInt(duration_ != 0, duration_,
                        other.duration_ != 0, other.duration_);
                hintTimes_ = visitor.visitInt(hintTimes_ != 0, hintTimes_,
                        other.hintTimes_ != 0, other.hintTimes_);
                // The enum is visited as its raw number, with 0 (NO_PRESET) as the unset value.
                presetColor_ = visitor.visitInt(presetColor_ != 0, presetColor_,
                        other.presetColor_ != 0, other.presetColor_);
                // A boolean is its own presence flag: a false in other keeps this side's value.
                finished_ = visitor.visitBoolean(finished_, finished_,
                        other.finished_, other.finished_);
                brushCount_ = visitor.visitInt(brushCount_ != 0, brushCount_,
                        other.brushCount_ != 0, other.brushCount_);
                itemId_ = visitor.visitString(!itemId_.isEmpty(), itemId_,
                        !other.itemId_.isEmpty(), other.itemId_);
                algoVersion_ = visitor.visitString(!algoVersion_.isEmpty(), algoVersion_,
                        !other.algoVersion_.isEmpty(), other.algoVersion_);
                // When both sides hold an ImageInfo, merging combines them field by field instead
                // of replacing this one.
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
                        // A tag is the field number << 3 | the wire type. Tags 8, 16, 24, 32 and
                        // 40 are the varints of fields 1 to 5. Tags 50, 58 and 74 are the strings
                        // of fields 6, 7 and 9. Tag 66 is the nested message of field 8. Tag 0
                        // ends the input.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // Unknown tags are skipped, so input with extra fields is still
                                // readable. A false from skipField, on an end-group tag, ends the
                                // loop.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            case 8: {
                                duration_ = input.readInt32();
                                break;
                            }
                            case 16: {
                                hintTimes_ = input.readInt32();
                                break;
                            }
                            case 24: {
                                // The raw number is kept without checking it against PresetColor.
                                // A number with no constant therefore survives a read and a write
                                // unchanged, though forNumber gives null for it.
                                presetColor_ = input.readEnum();
                                break;
                            }
                            case 32: {
                                finished_ = input.readBool();
                                break;
                            }
                            case 40: {
                                brushCount_ = input.readInt32();
                                break;
                            }
                            case 50: {
                                itemId_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 58: {
                                algoVersion_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 66: {
                                // A repeated field 8 merges into the value already read rather
                                // than replacing it. The old value is turned into a builder and
                                // the new one is merged on top.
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
                            case 74: {
                                topicId_ = input.readStringRequireUtf8();
                                break;
                            }
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // dynamicMethod throws no checked exceptions, so the error is wrapped with
                        // the partly read message attached.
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
                // The volatile field and a second test inside the lock produce one parser that
                // every thread sees fully built.
                if (PARSER == null) {
                    synchronized (CompleteInfo.class) {
                        if (PARSER == null) {
                            PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<CompleteInfo>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }

    private static volatile com.google.protobuf.Parser<CompleteInfo> PARSER;

    private static final CompleteInfo DEFAULT_INSTANCE;

    static {
        // Frozen at class load so that it can serve every builder and the parser as an unchanging
        // template.
        DEFAULT_INSTANCE = new CompleteInfo();
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Index of the preset background colour pair in use (1-based order of
     * PaintBackgroundHint.presetColorPairs()); NO_PRESET when none matches.
     */
    public enum PresetColor
            implements com.google.protobuf.Internal.EnumLite {
        NO_PRESET(0),
        PRESET_1(1),
        PRESET_2(2),
        PRESET_3(3),
        PRESET_4(4),
        PRESET_5(5),
        PRESET_6(6),
        UNRECOGNIZED(-1),
        ;

        /**
         * Returns null for a number with no constant.
         */
        public static PresetColor forNumber(int value) {
            // Maps each number from 0 to 6 to its constant. Any other number, -1 included, returns
            // null, because UNRECOGNIZED is not in this switch.
            switch (value) {
                case 0:
                    return NO_PRESET;
                case 1:
                    return PRESET_1;
                case 2:
                    return PRESET_2;
                case 3:
                    return PRESET_3;
                case 4:
                    return PRESET_4;
                case 5:
                    return PRESET_5;
                case 6:
                    return PRESET_6;
                default:
                    return null;
            }
        }

        /**
         * Returns -1 for UNRECOGNIZED and 0 to 6 for the other constants.
         */
        public final int getNumber() {
            return this.number;
        }

        private final int number;

        /**
         * Each constant keeps the wire number passed here. These numbers must not change, because
         * they are what stored and sent messages hold.
         */
        PresetColor(int value) {
            this.number = value;
        }
    }

    public static final class CompleteInfoBuilder extends
            com.google.protobuf.GeneratedMessageLite.Builder<CompleteInfo, CompleteInfoBuilder> implements com.google.protobuf.MessageLiteOrBuilder {
        private CompleteInfoBuilder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * <code>int32 duration = 1;</code>
         */
        public CompleteInfoBuilder setDuration(int value) {
            // Each builder setter copies the instance on write before delegating, so built
            // messages stay fixed.
            copyOnWrite();
            ((CompleteInfo) instance).setDuration(value);
            return this;
        }

        /**
         * <code>int32 hint_times = 2;</code>
         */
        public CompleteInfoBuilder setHintTimes(int value) {
            copyOnWrite();
            ((CompleteInfo) instance).setHintTimes(value);
            return this;
        }

        /**
         * <code>PresetColor preset_color = 3;</code>
         */
        public CompleteInfoBuilder setPresetColor(PresetColor value) {
            // copyOnWrite runs first, so messages this builder already built keep their value. A
            // null enum throws in the private setter.
            copyOnWrite();
            ((CompleteInfo) instance).setPresetColor(value);
            return this;
        }

        /**
         * <code>bool finished = 4;</code>
         */
        public CompleteInfoBuilder setFinished(boolean value) {
            copyOnWrite();
            ((CompleteInfo) instance).setFinished(value);
            return this;
        }

        /**
         * <code>int32 brush_count = 5;</code>
         */
        public CompleteInfoBuilder setBrushCount(int value) {
            copyOnWrite();
            ((CompleteInfo) instance).setBrushCount(value);
            return this;
        }

        /**
         * <code>string item_id = 6;</code>
         */
        public CompleteInfoBuilder setItemId(String value) {
            copyOnWrite();
            ((CompleteInfo) instance).setItemId(value);
            return this;
        }

        /**
         * <code>string algo_version = 7;</code>
         */
        public CompleteInfoBuilder setAlgoVersion(String value) {
            copyOnWrite();
            ((CompleteInfo) instance).setAlgoVersion(value);
            return this;
        }

        /**
         * <code>ImageInfo recom_info = 8;</code>
         */
        public CompleteInfoBuilder setRecomInfo(ImageInfo.ImageInfoBuilder value) {
            copyOnWrite();
            ((CompleteInfo) instance).setRecomInfo(value);
            return this;
        }

        /**
         * <code>string topic_id = 9;</code>
         */
        public CompleteInfoBuilder setTopicId(String value) {
            // Like every setter here, it returns the builder so calls can chain before build().
            copyOnWrite();
            ((CompleteInfo) instance).setTopicId(value);
            return this;
        }
    }
}
