package art.color.planet.paint.analytics;

/**
 * Action types of analytics events.
 */
public enum ActionType
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>UNKNOWN = 0;</code>
     */
    UNKNOWN(0),
    /**
     * <code>BEGIN = 1;</code>
     */
    BEGIN(1),
    /**
     * <code>COMPLETE = 2;</code>
     */
    COMPLETE(2),
    /**
     * <code>SHOW = 3;</code>
     */
    SHOW(3),
    /**
     * <code>TOPIC_ACTION = 4;</code>
     */
    TOPIC_ACTION(4),
    /**
     * <pre>
     *  建议类
     * </pre>
     * <p>
     * <code>RECOMMEND_SIMILARITY_SHOW = 8;</code>
     */
    RECOMMEND_SIMILARITY_SHOW(8),
    /**
     * <code>RECOMMEND_SIMILARITY_BEGIN = 9;</code>
     */
    RECOMMEND_SIMILARITY_BEGIN(9),
    /**
     * <code>RECOMMEND_SIMILARITY_DISLIKE = 10;</code>
     */
    RECOMMEND_SIMILARITY_DISLIKE(10),
    /**
     * <code>RECOMMEND_SIMILARITY_COMPLETE = 11;</code>
     */
    RECOMMEND_SIMILARITY_COMPLETE(11),
    /**
     * <pre>
     *  进度
     * </pre>
     * <p>
     * <code>PROGRESS_UPLOAD = 12;</code>
     */
    PROGRESS_UPLOAD(12),
    /**
     * <code>PROGRESS_DOWNLOAD = 13;</code>
     */
    PROGRESS_DOWNLOAD(13),
    /**
     * <code>CHANNEL_CLICK = 14;</code>
     */
    CHANNEL_CLICK(14),
    /**
     * <code>ASSET_CHANGE = 15;</code>
     */
    ASSET_CHANGE(15),
    /**
     * <code>SHARE = 16;</code>
     */
    SHARE(16),
    /**
     * <code>SAVE = 17;</code>
     */
    SAVE(17),
    /**
     * UNRECOGNIZED carries -1, which no listed number uses; 5 to 7 are also unassigned, so the
     * numbers jump from 4 to 8.
     */
    UNRECOGNIZED(-1),
    ;


    private static final com.google.protobuf.Internal.EnumLiteMap<ActionType>
            CONVERTER = new com.google.protobuf.Internal.EnumLiteMap<ActionType>() {
        @Override
        public ActionType findValueByNumber(int number) {
            for (ActionType value : values()) {
                if (value != UNRECOGNIZED && value.number == number) {
                    return value;
                }
            }
            return null;
        }
    };

    /**
     * Returns the number given to the constructor, not the ordinal: RECOMMEND_SIMILARITY_SHOW
     * gives 8 while its ordinal is 5.
     */
    public final int getNumber() {
        return this.number;
    }
    private final int number;

    ActionType(int value) {
        this.number = value;
    }
}
