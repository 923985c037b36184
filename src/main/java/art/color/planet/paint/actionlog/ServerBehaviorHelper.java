/*
 * Turns app events (painting start, show, completion, save, share, asset changes, topic actions,
 * recommendation events, channel clicks, upload and download progress) into Dohko protobuf Log
 * messages and queues them with ProtoLogManager under the name "dohko". Each public log method
 * builds an event-specific info message and attaches a shared CommonInfo built fresh per call,
 * with its own time, segment values and random action id. The nested ActionLogAdapter is
 * registered in init and later repacks the queued byte arrays into one Logs message for upload.
 * Purchase success goes to IapLogManager instead of the Dohko queue. Completion of a painting also
 * triggers a send of whatever Dohko logs are queued.
 */
package art.color.planet.paint.actionlog;

import android.app.Application;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.paint.request.bean.PaintRecommendInfo;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.utils.GVDeviceUtils;
import art.color.planet.paint.utils.HighlightBgUtils;

import com.calvara.app.base.iaplog.IapLogManager;
import com.calvara.app.base.protolog.IProtoLogAdapter;
import com.calvara.app.base.protolog.ProtoLogManager;
import com.calvara.app.base.utils.GVUtils;
import com.calvara.app.config.GVConfig;
import com.calvara.app.framework.GVApplication;

import java.util.List;
import java.util.UUID;

import timber.log.Timber;

/**
 * 埋点相关
 * logProtoBuffer
 */

public class ServerBehaviorHelper {

    /**
     * Every Dohko event goes through this method: the finished Log is serialized to bytes and
     * queued under ActionLogAdapter.PROTO_NAME, the same name the adapter reports, so queued
     * entries and the adapter that repacks them stay matched.
     */
    private static void addDohkoProtoLog(@NonNull Dohko.Log.Builder builder) {
        ProtoLogManager.getInstance().addProtoLog(builder.build().toByteArray(), ActionLogAdapter.PROTO_NAME);
    }

    /**
     * Built anew for each event, so every log gets its own UUID action id and a timestamp taken at
     * the moment of logging. The time is whole epoch seconds cast to int; for example
     * 1700000000123 ms becomes 1700000000.
     */
    private static Dohko.CommonInfo.Builder getDohkoCommonInfoBuilder() {
        return Dohko.CommonInfo.newBuilder()
                .setActionTime((int) (System.currentTimeMillis() / 1000))
                .setAppVersion(GVUtils.getAppVersionCode(GVApplication.getContext()))
                .setUserSegment(getUserSegment())
                .setCountry(GVUtils.getHighestLevelCountry(GVApplication.getContext()))
                .setTimezone(GVUtils.getTimeZone())
                .setSegmentToken(GVConfig.getTestUserToken())
                .setActionId(UUID.randomUUID().toString());
    }

    /**
     * Returns an empty RecommendInfo builder when the item has no recommendation info. Null
     * strings are replaced by "" because protobuf setters throw on null. The recent scored count
     * is a primitive and is copied as is.
     */
    private static Dohko.RecommendInfo.Builder getDohkoRecommendInfoBuilder(PaintWorkItem item) {
        final Dohko.RecommendInfo.Builder builder = Dohko.RecommendInfo.newBuilder();
        final PaintRecommendInfo recomendInfo = item.getRecomInfo();
        if (recomendInfo != null) {
            builder.setRecommendGroup(recomendInfo.recomendGroup == null ? "" : recomendInfo.recomendGroup);
            builder.setRecommendStage(recomendInfo.recommendStage == null ? "" : recomendInfo.recommendStage);
            builder.setRecentScoredItemCount(recomendInfo.recentScoredItemCount);
            builder.setRecomSource(recomendInfo.recomSource == null ? "" : recomendInfo.recomSource);
        }
        return builder;
    }

    /**
     * 获取用户分群信息
     */
    private static String getUserSegment() {
        // Same lookup is used for the Dohko common info and the purchase log, so both carry the
        // same segment value.
        return GVConfig.optString("NormalUser", "HuaFen@Ming");
    }

    /**
     * Registering ActionLogAdapter here is what links the "dohko" name used by addDohkoProtoLog to
     * the adapter that packs and describes those logs.
     */
    public static void init(@NonNull final Application app) {
        ProtoLogManager.init(app, GVConfig.optString("", "YiBanDomain"));
        ProtoLogManager.getInstance().registerProtoLogAdapter(new ActionLogAdapter());

        // Purchase logging is set up separately with device system, brand and model, since payment
        // events go through IapLogManager rather than the Dohko queue.
        IapLogManager.getInstance().init(app,
                GVDeviceUtils.getSystemDevice(),
                GVDeviceUtils.getDeviceBrand(),
                GVDeviceUtils.getDeviceModel());
    }

    /**
     * Shared by the brush, coin and hint wrappers, which have already decided the change direction
     * and skipped unchanged values.
     */
    private static void logAssetChange(@NonNull Dohko.AssetChangeInfo.AssetType type,
                                       @NonNull Dohko.AssetChangeInfo.AssetChangeType assetChangeType,
                                       int previousValue,
                                       int currentValue,
                                       @Nullable String reason) {

        // A null reason becomes "" so the protobuf setReason call below does not throw.
        if (reason == null) {
            reason = "";
        }
        Dohko.ActionType actionType = Dohko.ActionType.ASSET_CHANGE;
        Timber.d("logServerBehavior AssetChange: actionType = " + actionType
                + " ,asset_type = " + type
                + " ,previous_value = " + previousValue
                + " ,current_value = " + currentValue
                + " ,change_type = " + assetChangeType
                + " ,reason = " + reason);

        addDohkoProtoLog(Dohko.Log.newBuilder()
                .setCommon(getDohkoCommonInfoBuilder())
                .setActionType(actionType)
                .setAssetChangeInfo(Dohko.AssetChangeInfo.newBuilder().setAssetType(type)
                        .setChangeType(assetChangeType).setPreviousValue(previousValue)
                        .setCurrentValue(currentValue).setReason(reason)));
    }

    /**
     * 画笔数量变化.
     */
    public static void logAssetChangeWhenBrushChange(int previousValue, int currentValue, String reason) {
        // No event is recorded when the count did not move, so every logged change has previous
        // and current values that differ.
        if (previousValue == currentValue) {
            Timber.d("Brush nochange when painting");
            return;
        }
        // A drop counts as CONSUME and a rise as GET; for example 10 to 7 is CONSUME and 7 to 10
        // is GET.
        Dohko.AssetChangeInfo.AssetChangeType type = previousValue > currentValue ?
                Dohko.AssetChangeInfo.AssetChangeType.CONSUME :
                Dohko.AssetChangeInfo.AssetChangeType.GET;
        logAssetChange(Dohko.AssetChangeInfo.AssetType.BRUSH, type, previousValue,
                currentValue, reason);
    }

    /**
     * 金币数量变化.
     */

    public static void logAssetChangeWhenCoinChange(int previousValue, int currentValue, String reason) {
        // Same rule as for brushes: equal counts are not reported.
        if (previousValue == currentValue) {
            Timber.d("COIN nochange when painting");
            return;
        }
        // Coins falling from 500 to 300 give CONSUME; rising from 300 to 500 give GET.
        Dohko.AssetChangeInfo.AssetChangeType type = previousValue > currentValue ?
                Dohko.AssetChangeInfo.AssetChangeType.CONSUME :
                Dohko.AssetChangeInfo.AssetChangeType.GET;
        logAssetChange(Dohko.AssetChangeInfo.AssetType.COIN, type, previousValue,
                currentValue, reason);
    }

    /**
     * Unlike the brush and coin variants, reason is marked nullable here, which logAssetChange
     * tolerates by substituting "".
     */
    public static void logAssetChangeWhenHintChange(int previousValue, int currentValue, @Nullable String reason) {
        if (previousValue == currentValue) {
            Timber.d("HINT nochange when painting");
            return;
        }
        // Hints falling from 3 to 2 give CONSUME; rising from 2 to 3 give GET.
        Dohko.AssetChangeInfo.AssetChangeType type = previousValue > currentValue ?
                Dohko.AssetChangeInfo.AssetChangeType.CONSUME :
                Dohko.AssetChangeInfo.AssetChangeType.GET;
        logAssetChange(Dohko.AssetChangeInfo.AssetType.HINT, type, previousValue,
                currentValue, reason);
    }

    public static void logChannelClick(String channelId) {
        // Null or empty channel ids produce no event.
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        Timber.d("logChannelClick: channelId = %s", channelId);
        addDohkoProtoLog(Dohko.Log.newBuilder()
                .setCommon(getDohkoCommonInfoBuilder())
                .setActionType(Dohko.ActionType.CHANNEL_CLICK)
                .setChannelClickInfo(Dohko.ChannelClickInfo.newBuilder().setChannelId(channelId))
        );
    }

    /**
     * The end time is taken at logging time in whole epoch seconds, so progressStart must be
     * passed in the same unit for the start and end pair to be comparable; for example a start of
     * 1700000000 logged 12 seconds later gives an end of 1700000012.
     */
    private static void logProgress(@NonNull Dohko.ActionType actionType, int progressStart, boolean isWifi) {
        int progressEnd = (int) (System.currentTimeMillis() / 1000);
        String marketingName = GVDeviceUtils.getDeviceBrand();
        // The device brand is sent as the marketing name, with null turned into "" to satisfy the
        // protobuf setter.
        if (marketingName == null) {
            marketingName = "";
        }
        // Only two states are reported: "wifi" when isWifi is true and "data" otherwise.
        String networkStatus = isWifi ? "wifi" : "data";
        Timber.d("logServerBehaviorProgress: actionType = " + actionType
                + " ,progress_start = " + progressStart
                + " ,progress_end = " + progressEnd
                + " ,marketing_name = " + marketingName
                + " ,network_status = " + networkStatus);

        addDohkoProtoLog(Dohko.Log.newBuilder()
                .setCommon(getDohkoCommonInfoBuilder())
                .setActionType(actionType)
                .setProgressUploadInfo(Dohko.ProgressUploadInfo.newBuilder()
                        .setProgressStart(progressStart).setProgressEnd(progressEnd)
                        .setMarketingName(marketingName).setNetworkStatus(networkStatus))
        );
    }

    /**
     * 下载进度数据上报.
     */
    public static void logProgressDownload(int progressStart, boolean isWifi) {
        logProgress(Dohko.ActionType.PROGRESS_DOWNLOAD, progressStart, isWifi);
    }

    /**
     * 上传数据上报.
     */
    public static void logProgressUpload(int progressStart, boolean isWifi) {
        logProgress(Dohko.ActionType.PROGRESS_UPLOAD, progressStart, isWifi);
    }

    private static void logRecommendSimilarity(@NonNull Dohko.ActionType actionType,
                                               String imgId,
                                               String recommendImgId,
                                               String algoVersion) {
        // Events lacking either image id are dropped. algoVersion is not checked here and goes
        // straight to the setter.
        if (TextUtils.isEmpty(imgId) || TextUtils.isEmpty(recommendImgId)) {
            return;
        }
        Timber.d("logServerBehavior Recommend: actionType = " + actionType
                + " ,img_id = " + imgId
                + " ,algo_version = " + algoVersion
                + " ,recommend_img_id = " + recommendImgId);

        addDohkoProtoLog(Dohko.Log.newBuilder()
                .setCommon(getDohkoCommonInfoBuilder())
                .setActionType(actionType)
                .setRecommendSimilarityShowInfo(Dohko.RecommendSimilarityShowInfo.newBuilder()
                        .setRecommendImgId(recommendImgId)
                        .setImgId(imgId)
                        .setAlgoVersion(algoVersion))
        );
    }

    /**
     * Log recommend similarity begin.
     */
    public static void logRecommendSimilarityBegin(String imgId, String recommendImgId, String algoVersion) {
        // Same payload as the other similarity events; only the action type differs.
        logRecommendSimilarity(Dohko.ActionType.RECOMMEND_SIMILARITY_BEGIN, imgId,
                recommendImgId, algoVersion);
    }

    /**
     * Log recommend similarity complete.
     */
    public static void logRecommendSimilarityComplete(String imgId, String recommendImgId, String algoVersion) {
        logRecommendSimilarity(Dohko.ActionType.RECOMMEND_SIMILARITY_COMPLETE, imgId,
                recommendImgId, algoVersion);
    }

    /**
     * Log recommend similarity dislike.
     */
    public static void logRecommendSimilarityDislike(String imgId, String recommendImgId, String algoVersion) {
        logRecommendSimilarity(Dohko.ActionType.RECOMMEND_SIMILARITY_DISLIKE, imgId,
                recommendImgId, algoVersion);
    }

    /**
     * Log recommend similarity show.
     */
    public static void logRecommendSimilarityShow(String imgId, String recommendImgId, String algoVersion) {
        logRecommendSimilarity(Dohko.ActionType.RECOMMEND_SIMILARITY_SHOW, imgId,
                recommendImgId, algoVersion);
    }

    /**
     * A null item is ignored here, unlike the begin, show and complete methods, which read the
     * item without a check.
     */
    public static void logSave(PaintWorkItem item) {
        if (item == null) {
            return;
        }

        Timber.d(item.getItemId());
        addDohkoProtoLog(Dohko.Log.newBuilder()
                .setCommon(getDohkoCommonInfoBuilder())
                .setActionType(Dohko.ActionType.SAVE)
                .setSaveInfo(Dohko.SaveInfo.newBuilder()
                        .setImgId(item.getItemId()).setRecommendInfo(getDohkoRecommendInfoBuilder(item))
                        .setTopicId(item.getTopicId() == null ? "" : item.getTopicId()))
        );
    }

    /**
     * The item must be non-null because it is read immediately. Missing behavior data yields
     * position -1 and isTest false.
     */
    public static void logServerBehaviorBegin(PaintWorkItem item) {
        final PaintWorkItem.BehaviorData behaviorData = item.getBehaviorData();
        Dohko.ActionType actionType = Dohko.ActionType.BEGIN;
        Timber.d("logServerBehaviorBegin: actionType = " + actionType
                + " ,img_id=" + item.getItemId()
                + " ,algoVersion="+ item.getAlgoVersion()
                + " ,topic_id = " + (item.getTopicId() == null ? "" : item.getTopicId())
                + " ,source = " + item.getSource()
                + " ,position = " + (behaviorData != null ? behaviorData.getIndex() : -1)
                + " ,isTest = " + (behaviorData != null && behaviorData.isTest()));

        // Topic id falls back to "" when absent; image id, source and algo version are passed to
        // the setters unchanged.
        addDohkoProtoLog(Dohko.Log.newBuilder()
                .setCommon(getDohkoCommonInfoBuilder())
                .setActionType(actionType)
                .setBeginInfo(Dohko.BeginInfo.newBuilder()
                        .setSource(item.getSource())
                        .setPosition(behaviorData != null ? behaviorData.getIndex() : -1)
                        .setIsTest(behaviorData != null && behaviorData.isTest())
                        .setImgId(item.getItemId())
                        .setAlgoVersion(item.getAlgoVersion())
                        .setRecommendInfo(getDohkoRecommendInfoBuilder(item))
                        .setTopicId(item.getTopicId() != null ? item.getTopicId() : ""))
        );
    }

    //上报图片作画完成情况
    public static void logServerBehaviorComplete(PaintWorkItem item) {
        // Reads the item without a null check, so callers must pass a real item.
        final PaintWorkItem.BehaviorData behaviorData = item.getBehaviorData();
        // 0 means no configured color pair matched the current hint colors; a match stores its
        // 1-based position in the list.
        int paintColor = 0;
        List<String> colorList = HighlightBgUtils.getConfigColorList();
        for (int i = 0; i < colorList.size(); i++) {
            // Each configured entry must be a "start,end" pair of colors Color.parseColor accepts;
            // an entry without a comma makes index 1 throw, and an unparseable color throws
            // IllegalArgumentException.
            int startColor = Color.parseColor(colorList.get(i).split(",")[0]);
            int endColor = Color.parseColor(colorList.get(i).split(",")[1]);
            // For example, if the third entry's two colors equal the current hint colors,
            // paintColor becomes 3 and the loop stops at that first match.
            if (startColor == HighlightBgUtils.getPaintHintColorFirst() && endColor == HighlightBgUtils.getPaintHintColorSecond()) {
                paintColor = i + 1;
                break;
            }
        }

        // Duration is divided by 1000 with integer truncation, so 125400 becomes 125. The
        // highlight color number is mapped to the HighlightAreaColor enum.
        addDohkoProtoLog(Dohko.Log.newBuilder()
                .setCommon(getDohkoCommonInfoBuilder())
                .setActionType(Dohko.ActionType.COMPLETE)
                .setCompleteInfo(Dohko.CompleteInfo.newBuilder()
                        .setDuration((int) (item.getDuration() / 1000))
                        .setHintCount(item.getHintTimes())
                        .setHighlightArea(Dohko.CompleteInfo.HighlightAreaColor.forNumber(paintColor))
                        .setIsTest(behaviorData != null && behaviorData.isTest())
                        .setBrushCount(item.getBrushCount())
                        .setImgId(item.getItemId())
                        .setAlgoVersion(item.getAlgoVersion())
                        .setRecommendInfo(getDohkoRecommendInfoBuilder(item))
                        .setTopicId(item.getTopicId() == null ? "" : item.getTopicId()))
        );

        // Completion is the one event that also triggers sending the queued Dohko logs, including
        // the log just added.
        sendActionLogToServer();
    }

    public static void logServerBehaviorPaySuccess(@NonNull String productId, @NonNull String source,
                                                   float productPrice, String currencyCode) {
        Timber.d("logServerBehaviorPaySuccess: "
                + "productId = " + productId
                + "   position = " + source
                + "   productPrice = " + productPrice
                + "   currencyCode = " + currencyCode
        );
        // Sent through IapLogManager with "google" as the channel and three trailing empty
        // strings, so nothing here enters the Dohko queue.
        IapLogManager.getInstance().addPaySuccessIapLog(GVApplication.getContext(),
                GVUtils.getHighestLevelCountry(GVApplication.getContext()),
                getUserSegment(),
                currencyCode,"google", source, productId,
                productPrice, "", "", "");
    }
    /**
     * Same field rules as the begin event: the item must be non-null, and missing behavior data
     * gives position -1 and isTest false.
     */
    public static void logServerBehaviorShow(PaintWorkItem item) {
        final PaintWorkItem.BehaviorData behaviorData = item.getBehaviorData();

        Dohko.ActionType actionType = Dohko.ActionType.SHOW;
        Timber.d("logServerBehaviorShow: actionType = " + actionType
                + " ,img_id = " + item.getItemId()
                + " ,algoVersion = "+ item.getAlgoVersion()
                + " ,topic_id = " + (item.getTopicId() == null ? "" : item.getTopicId())
                + " ,source = " + item.getSource()
                + " ,position = " + (behaviorData != null ? behaviorData.getIndex() : -1)
                + " ,isTest = " + (behaviorData != null && behaviorData.isTest()));

        addDohkoProtoLog(Dohko.Log.newBuilder()
                .setCommon(getDohkoCommonInfoBuilder())
                .setActionType(actionType)
                .setShowInfo(Dohko.ShowInfo.newBuilder()
                        .setSource(item.getSource())
                        .setPosition(behaviorData != null ? behaviorData.getIndex() : -1)
                        .setIsTest(behaviorData != null && behaviorData.isTest())
                        .setImgId(item.getItemId())
                        .setAlgoVersion(item.getAlgoVersion())
                        .setRecommendInfo(getDohkoRecommendInfoBuilder(item))
                        .setTopicId(item.getTopicId() != null ? item.getTopicId() : ""))
        );
    }


    //点击主题
    public static void logServerBehaviorTopicClick(String topicThumbId, int thumbId, int topicPrice, int topicImgCount) {
        // All four topic methods share logTopic and differ only in the TopicActionType passed.
        logTopic(Dohko.TopicActionInfo.TopicActionType.CLICK, topicThumbId, thumbId, topicPrice, topicImgCount);
    }

    //完成主题
    public static void logServerBehaviorTopicComplete(String topicThumbId, int thumbId, int topicPrice, int topicImgCount) {
        logTopic(Dohko.TopicActionInfo.TopicActionType.COMPLETE, topicThumbId, thumbId, topicPrice, topicImgCount);
    }

    //展示主题
    public static void logServerBehaviorTopicShow(String topicThumbId, int thumbId, int topicPrice, int topicImgCount) {
        logTopic(Dohko.TopicActionInfo.TopicActionType.SHOW, topicThumbId, thumbId, topicPrice, topicImgCount);
    }

    //主题解锁
    public static void logServerBehaviorTopicUnlock(String topicThumbId, int thumbId, int topicPrice, int topicImgCount) {
        logTopic(Dohko.TopicActionInfo.TopicActionType.UNLOCK, topicThumbId, thumbId, topicPrice, topicImgCount);
    }

    public static void logShare(PaintWorkItem item) {
        if (item == null) {
            return;
        }

        Timber.d(item.getItemId());
        addDohkoProtoLog(Dohko.Log.newBuilder()
                .setCommon(getDohkoCommonInfoBuilder())
                .setActionType(Dohko.ActionType.SHARE)
                .setShareInfo(Dohko.ShareInfo.newBuilder()
                        .setImgId(item.getItemId()).setRecommendInfo(getDohkoRecommendInfoBuilder(item))
                        .setTopicId(item.getTopicId() == null ? "" : item.getTopicId()))
        );
    }

    /**
     * The topic event always carries action type TOPIC_ACTION; the specific action (click,
     * complete, show, unlock) is carried in the nested TopicActionInfo.
     */
    private static void logTopic(@NonNull Dohko.TopicActionInfo.TopicActionType type,
                                 String topicThumbId,
                                 int thumbId,
                                 int topicPrice,
                                 int topicImgCount) {
        // Topics without a string id produce no event.
        if (TextUtils.isEmpty(topicThumbId)) {
            return;
        }
        Timber.d("logServerBehaviorTopic: actionType = " + type
                + " ,topic_thumb_id = " + topicThumbId
                + " ,thumb_id = " + thumbId
                + " ,topic_price = " + topicPrice
                + " ,topic_img_count = " + topicImgCount);

        // The string topicThumbId is written into the TopicId field, and the int thumbId into
        // TopicThumbId.
        addDohkoProtoLog(Dohko.Log.newBuilder()
                .setCommon(getDohkoCommonInfoBuilder())
                .setActionType(Dohko.ActionType.TOPIC_ACTION)
                .setTopicActionInfo(Dohko.TopicActionInfo.newBuilder()
                        .setTopicAction(type)
                        .setTopicInfo(Dohko.TopicInfo.newBuilder()
                                .setTopicThumbId(thumbId).setTopicPrice(topicPrice)
                                .setTopicImgCount(topicImgCount).setTopicId(topicThumbId))));
    }

    /**
     * 上报已缓存的 dohko 日志
     */
    public static void sendActionLogToServer() {
        // Asks ProtoLogManager to send whatever is queued under the "dohko" name;
        // logServerBehaviorComplete calls this after adding its own log.
        ProtoLogManager.getInstance().sendBehaviorToServer(ActionLogAdapter.PROTO_NAME);
    }

    /**
     * Describes the "dohko" log stream to ProtoLogManager: its name, batch-related counts, upload
     * timing, and how stored entries are packed into one payload.
     */
    public static class ActionLogAdapter implements IProtoLogAdapter {
        public static final String PROTO_NAME = "dohko";
        @Override
        public boolean isUploadJustInTime() {
            // Returns false, so this stream does not report just-in-time upload; sending is left
            // to explicit calls such as sendActionLogToServer.
            return false;
        }

        @Override
        public int maxUploadLogsCount() {
            // Fixed value reported to the manager through the adapter interface.
            return 5;
        }

        @Override
        public int everyLogsLogCount() {
            // Fixed value reported to the manager through the adapter interface.
            return 20;
        }

        @Override
        public String getProtoName() {
            return PROTO_NAME;
        }

        @Override
        public byte[] tidyProtoLogs(List<byte[]> protoLogs) throws Exception {
            // Fields common to the whole batch (package name, MUID, platform "android") are set
            // once on the wrapper instead of on each Log.
            Dohko.Logs.Builder builder = Dohko.Logs.newBuilder();
            builder.setAppPackageName(GVApplication.getContext().getPackageName())
                    .setMuid(GVUtils.getMUID())
                    .setPlatform("android");

            // Each entry is parsed back from the bytes written by addDohkoProtoLog, in list order.
            // A corrupt entry makes parseFrom throw, and the exception leaves the method with no
            // payload built.
            for (int i = 0; i < protoLogs.size(); i++) {
                Dohko.Log log = Dohko.Log.parseFrom(protoLogs.get(i));
                builder.addLog(log);
            }
            return builder.build().toByteArray();
        }
    }
}
