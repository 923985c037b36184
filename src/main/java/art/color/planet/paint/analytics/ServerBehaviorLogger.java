/*
 * Builds action records for painting, topic, recommendation, progress, share, save, channel-click
 * and asset-change events and queues them through LogClient, and forwards purchases to
 * PaymentClient. Each public log method checks its input, writes a debug line, attaches a header
 * from buildBaseHeader and calls send, which serialises the ActionInfo to bytes under a fixed tag.
 * UploadConfig, registered in init, later parses those byte arrays back and packs them into one
 * ActionBatch per upload. init configures both clients that the other methods call through, and
 * logComplete flushes the queue right after queuing its own record.
 */
package art.color.planet.paint.analytics;

import android.app.Application;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvara.app.core.payment.PaymentClient;
import com.calvara.app.core.log.LogClient;
import com.calvara.app.core.log.UploadStrategy;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.config.ConfigApi;
import com.calvara.app.core.AppContext;

import art.color.planet.paint.remote.model.PaintRecommendInfo;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.utils.DeviceUtils;
import art.color.planet.paint.utils.PaintBackgroundHint;

import java.util.List;
import java.util.UUID;

import logging.core.Logger2;

public class ServerBehaviorLogger {
    /**
     * The LogClient domain comes from ConfigApi, and the upload strategy is set right after, so
     * records queued by send are packed by UploadConfig.
     */
    public static void init(@NonNull Application application) {
        // init LogClient
        LogClient.init(application, ConfigApi.getString("", "YiBanDomain"));

        LogClient.getInstance()
                .setUploadStrategy(new UploadConfig());

        // init PaymentClient
        PaymentClient.getInstance()
                .init(application, DeviceUtils.getAppKey(),
                        DeviceUtils.getMarketingName(),
                        DeviceUtils.getChannelName());
    }

    /**
     * Position is the BehaviorData count, or -1 when the item has no behavior data; the test flag
     * is true only when data exists and isFinished. A null topic id is sent as an empty string.
     */
    public static void logBegin(PaintWorkItem workItem) {
        final PaintWorkItem.BehaviorData data = workItem.getBehaviorData();
        Logger2.log("logServerBehaviorBegin: actionType = " + ActionType.BEGIN +
                " ,img_id=" + workItem.getItemId() +
                " ,algoVersion=" + workItem.getAlgoVersion() +
                " ,topic_id = " + (workItem.getTopicId() == null ? "" : workItem.getTopicId()) +
                " ,source = " + workItem.getSource() +
                " ,position = " + (data != null ? data.getCount() : -1) +
                " ,isTest = " + (data != null && data.isFinished()));
        Header.HeaderBuilder headerBuilder = buildBaseHeader();
        ActionInfo.ActionInfoBuilder builder = ActionInfo.newBuilder()
                .setHeader(headerBuilder)
                .setType(ActionType.BEGIN)
                .setBeginInfo(BeginInfo
                        .createBuilder()
                        .setSource(workItem.getSource())
                        .setPosition((data != null ? data.getCount() : -1))
                        .setTest(data != null && data.isFinished())
                        .setImgId(workItem.getItemId())
                        .setAlgoVersion(workItem.getAlgoVersion())
                        .setRecomInfo(buildImageInfo(workItem))
                        .setTopicId(workItem.getTopicId() != null ? workItem.getTopicId() : ""));
        send(builder);
    }

    /**
     * Same fields and fallbacks as logBegin, but typed SHOW and carried in ShowInfo.
     */
    public static void logShow(PaintWorkItem workItem) {
        final PaintWorkItem.BehaviorData data = workItem.getBehaviorData();
        Logger2.log("logServerBehaviorShow: actionType = " + ActionType.SHOW +
                " ,img_id = " + workItem.getItemId() +
                " ,algoVersion = " + workItem.getAlgoVersion() +
                " ,topic_id = " + (workItem.getTopicId() == null ? "" : workItem.getTopicId()) +
                " ,source = " + workItem.getSource() +
                " ,position = " + (data != null ? data.getCount() : -1) +
                " ,isTest = " + (data != null && data.isFinished()));
        Header.HeaderBuilder headerBuilder = buildBaseHeader();
        ActionInfo.ActionInfoBuilder builder = ActionInfo.newBuilder()
                .setHeader(headerBuilder)
                .setType(ActionType.SHOW)
                .setShowInfo(ShowInfo
                        .createBuilder()
                        .setSource(workItem.getSource())
                        .setPosition((data != null ? data.getCount() : -1))
                        .setTest(data != null && data.isFinished())
                        .setImgId(workItem.getItemId())
                        .setAlgoVersion(workItem.getAlgoVersion())
                        .setRecomInfo(buildImageInfo(workItem))
                        .setTopicId(workItem.getTopicId() != null ? workItem.getTopicId() : ""));
        send(builder);
    }

    public static void logComplete(PaintWorkItem workItem) {
        final PaintWorkItem.BehaviorData data = workItem.getBehaviorData();
        List<String> colors = PaintBackgroundHint.presetColorPairs();
        // 1-based index of the preset background color pair in use, 0 if none matches
        int colorIndex = 0;
        for (int i = 0; i < colors.size(); i++) {
            // Each preset entry holds two color strings separated by a comma, both parsed with
            // Color.parseColor; an entry matches only when both equal the current background
            // colors. Example: a match on the third entry gives colorIndex 3.
            int c1 = Color.parseColor(colors.get(i).split(",")[0]);
            int c2 = Color.parseColor(colors.get(i).split(",")[1]);
            if (c1 == PaintBackgroundHint.getFirstColor() && c2 == PaintBackgroundHint.getSecondColor()) {
                colorIndex = i + 1;
                break;
            }
        }
        Header.HeaderBuilder headerBuilder = buildBaseHeader();
        ActionInfo.ActionInfoBuilder builder = ActionInfo.newBuilder()
                .setHeader(headerBuilder)
                .setType(ActionType.COMPLETE)
                .setCompleteInfo(CompleteInfo
                        .createBuilder()
                        .setDuration((int) (workItem.getDuration() / 1000L))
                        .setHintTimes(workItem.getHintTimes())
                        .setPresetColor(CompleteInfo.PresetColor.forNumber(colorIndex))
                        .setFinished(data != null && data.isFinished())
                        .setBrushCount(workItem.getBrushCount())
                        .setItemId(workItem.getItemId())
                        .setAlgoVersion(workItem.getAlgoVersion())
                        .setRecomInfo(buildImageInfo(workItem))
                        .setTopicId(workItem.getTopicId() == null ? "" : workItem.getTopicId()));
        send(builder);
        // The completion record is queued first, then sendAll is asked to send everything queued
        // under the tag without waiting for more records.
        flush();
    }

    /**
     * Reports a successful purchase to the payment client.
     */
    public static void logPaySuccess(@NonNull String productId, @NonNull String pos, float price, String currency) {
        // Unlike the other methods, this skips the ActionInfo queue and passes the channel and
        // user tag straight to PaymentClient.
        Logger2.log("logServerBehaviorPaySuccess: productId = " + productId + "   position = " + pos
                + "   productPrice = " + price + "   currencyCode = " + currency);
        PaymentClient.getInstance()
                .purchase(AppContext.getContext(), DeviceInfo.getChannel(AppContext.getContext()), getUserTag(), currency,
                        "google", pos, productId, price);
    }


    public static void logTopicShow(String topicThumbId,
                                    int thumbId,
                                    int topicPrice,
                                    int topicImgCount) {
        logTopicAction(TopicActionInfo.TopicAction.SHOW, topicThumbId, thumbId, topicPrice, topicImgCount);
    }

    public static void logTopicClick(String topicThumbId,
                                     int thumbId,
                                     int topicPrice,
                                     int topicImgCount) {
        logTopicAction(TopicActionInfo.TopicAction.CLICK, topicThumbId, thumbId, topicPrice, topicImgCount);
    }

    public static void logTopicComplete(String topicThumbId,
                                        int thumbId,
                                        int topicPrice,
                                        int topicImgCount) {
        logTopicAction(TopicActionInfo.TopicAction.COMPLETE, topicThumbId, thumbId, topicPrice, topicImgCount);
    }

    public static void logTopicUnlock(String topicThumbId,
                                      int thumbId,
                                      int topicPrice,
                                      int topicImgCount) {
        logTopicAction(TopicActionInfo.TopicAction.UNLOCK, topicThumbId, thumbId, topicPrice, topicImgCount);
    }

    /**
     * A null or empty topic thumb id drops the event with no log line; the four public topic
     * methods differ only in the action they pass.
     */
    private static void logTopicAction(@NonNull TopicActionInfo.TopicAction topicAction,
                                       @Nullable String topicThumbId,
                                       int thumbId,
                                       int topicPrice,
                                       int topicImgCount) {
        if (TextUtils.isEmpty(topicThumbId)) {
            return;
        }
        Logger2.log("logServerBehaviorTopic: actionType = " + topicAction +
                " ,topic_thumb_id = " + topicThumbId +
                " ,thumb_id = " + thumbId +
                " ,topic_price = " + topicPrice +
                " ,topic_img_count = " + topicImgCount);
        Header.HeaderBuilder headerBuilder = buildBaseHeader();
        ActionInfo.ActionInfoBuilder builder = ActionInfo.newBuilder()
                .setHeader(headerBuilder)
                .setType(ActionType.TOPIC_ACTION)
                .setTopicActionInfo(TopicActionInfo.createBuilder()
                        .setAction(topicAction)
                        .setTopicInfo(TopicInfo.createBuilder()
                                .setThumbId(thumbId)
                                .setPrice(topicPrice)
                                .setImgCount(topicImgCount)
                                .setTopicThumbId(topicThumbId)));
        send(builder);
    }

    public static void logSimilarityShow(String imgId,
                                         String recommendImgId,
                                         String algorithmVersion) {
        logRecommend(ActionType.RECOMMEND_SIMILARITY_SHOW, imgId, recommendImgId, algorithmVersion);
    }

    public static void logSimilarityBegin(String imgId,
                                          String recommendImgId,
                                          String algorithmVersion) {
        logRecommend(ActionType.RECOMMEND_SIMILARITY_BEGIN, imgId, recommendImgId, algorithmVersion);
    }

    public static void logSimilarityComplete(String imgId,
                                             String recommendImgId,
                                             String algorithmVersion) {
        logRecommend(ActionType.RECOMMEND_SIMILARITY_COMPLETE, imgId, recommendImgId, algorithmVersion);
    }

    public static void logSimilarityDislike(String imgId,
                                            String recommendImgId,
                                            String algorithmVersion) {
        logRecommend(ActionType.RECOMMEND_SIMILARITY_DISLIKE, imgId, recommendImgId, algorithmVersion);
    }

    /**
     * log recommend--similarity show/begin/complete/dislike event
     *
     * @param type               show/begin/complete/dislike
     * @param imgId              current click img
     * @param recommendImgId     recommended img
     * @param algorithmVersion   current algorithm version
     */
    private static void logRecommend(@NonNull ActionType type,
                                     String imgId,
                                     String recommendImgId,
                                     String algorithmVersion) {
        // Both image ids are required or nothing is logged; all four recommend types put their
        // data in the same RecommendSimilarityShowInfo block and differ only in the action type.
        if (TextUtils.isEmpty(imgId) || TextUtils.isEmpty(recommendImgId)) {
            return;
        }
        Logger2.log("logServerBehavior Recommend: actionType = " + type +
                " ,img_id = " + imgId +
                " ,algo_version = " + algorithmVersion +
                " ,recommend_img_id = " + recommendImgId);

        Header.HeaderBuilder headerBuilder = buildBaseHeader();
        ActionInfo.ActionInfoBuilder builder = ActionInfo.newBuilder()
                .setHeader(headerBuilder)
                .setType(type)
                .setRecommendSimilarityShowInfo(RecommendSimilarityShowInfo.createBuilder()
                        .setRecommendedImgId(recommendImgId)
                        .setImgId(imgId)
                        .setAlgoVersion(algorithmVersion));
        send(builder);
    }

    public static void logUploadProgress(int start, boolean isWifi) {
        logProgress(ActionType.PROGRESS_UPLOAD, start, isWifi);
    }

    public static void logDownloadProgress(int start, boolean isWifi) {
        logProgress(ActionType.PROGRESS_DOWNLOAD, start, isWifi);
    }

    /**
     * log upload/download progress event
     */
    private static void logProgress(@NonNull ActionType type, int start, boolean isWifi) {
        // End is the current time in whole seconds, truncated to int; start is passed through from
        // the caller unchanged.
        final int end = (int) (System.currentTimeMillis() / 1000);
        String name = DeviceUtils.getMarketingName();
        if (name == null) {
            name = "";
        }
        // Only a two-way label is sent: wifi when isWifi is true, otherwise data.
        final String network = isWifi ? "wifi" : "data";
        Logger2.log("logServerBehaviorProgress: actionType = " + type +
                " ,progress_start = " + start +
                " ,progress_end = " + end +
                " ,marketing_name = " + name +
                " ,network_status = " + network);
        Header.HeaderBuilder headerBuilder = buildBaseHeader();
        ActionInfo.ActionInfoBuilder builder = ActionInfo.newBuilder()
                .setHeader(headerBuilder)
                .setType(type)
                .setProgressUploadInfo(ProgressUploadInfo.createBuilder()
                        .setProgressStart(start)
                        .setProgressEnd(end)
                        .setMarketingName(name)
                        .setNetworkStatus(network));
        send(builder);
    }

    /**
     * A null item is ignored; the record carries the item id, recommendation info and the topic
     * id, or an empty string when it is null.
     */
    public static void logShare(PaintWorkItem workItem) {
        if (workItem == null) {
            return;
        }
        Logger2.log(workItem.getItemId());
        Header.HeaderBuilder headerBuilder = buildBaseHeader();
        ActionInfo.ActionInfoBuilder builder = ActionInfo.newBuilder()
                .setHeader(headerBuilder)
                .setType(ActionType.SHARE)
                .setShareInfo(ShareInfo
                        .createBuilder()
                        .setImgId(workItem.getItemId())
                        .setRecomInfo(buildImageInfo(workItem))
                        .setTopicId(workItem.getTopicId() == null ? "" : workItem.getTopicId()));
        send(builder);
    }

    /**
     * Same shape as logShare but typed SAVE and carried in SaveInfo.
     */
    public static void logSave(PaintWorkItem workItem) {
        if (workItem == null) {
            return;
        }
        Logger2.log(workItem.getItemId());
        Header.HeaderBuilder headerBuilder = buildBaseHeader();
        ActionInfo.ActionInfoBuilder builder = ActionInfo.newBuilder()
                .setHeader(headerBuilder)
                .setType(ActionType.SAVE)
                .setSaveInfo(SaveInfo
                        .createBuilder()
                        .setImgId(workItem.getItemId())
                        .setRecomInfo(buildImageInfo(workItem))
                        .setTopicId(workItem.getTopicId() == null ? "" : workItem.getTopicId()));
        send(builder);
    }

    /**
     * An empty or null channel id drops the event.
     */
    public static void logChannelClick(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        Logger2.log("logChannelClick: channelId = %s", channelId);
        Header.HeaderBuilder headerBuilder = buildBaseHeader();
        ActionInfo.ActionInfoBuilder builder = ActionInfo.newBuilder()
                .setHeader(headerBuilder)
                .setType(ActionType.CHANNEL_CLICK)
                .setChannelClickInfo(ChannelClickInfo
                        .createBuilder()
                        .setChannelId(channelId));
        send(builder);
    }

    /**
     * Equal values log nothing to the server. Otherwise a drop is CONSUME and a rise is GET: 5 to
     * 3 is CONSUME, 3 to 5 is GET.
     */
    public static void logHintChange(int before, int after, @Nullable String source) {
        if (before == after) {
            Logger2.log("HINT nochange when painting");
            return;
        }
        ItemRecord.ItemOperation operation = before > after ? ItemRecord.ItemOperation.CONSUME : ItemRecord.ItemOperation.GET;
        logAssetChange(ItemRecord.ItemType.HINT, operation, before, after, source);
    }

    public static void logCoinChange(int before, int after, String source) {
        if (before == after) {
            Logger2.log("COIN nochange when painting");
            return;
        }
        ItemRecord.ItemOperation operation = before > after ? ItemRecord.ItemOperation.CONSUME : ItemRecord.ItemOperation.GET;
        logAssetChange(ItemRecord.ItemType.COIN, operation, before, after, source);
    }

    public static void logBrushChange(int before, int after, String source) {
        if (before == after) {
            Logger2.log("Brush nochange when painting");
            return;
        }
        ItemRecord.ItemOperation operation = before > after ? ItemRecord.ItemOperation.CONSUME : ItemRecord.ItemOperation.GET;
        logAssetChange(ItemRecord.ItemType.BRUSH, operation, before, after, source);
    }

    /**
     * The amount field receives the previous value and the balance field the new one, not the
     * difference; a null source is sent as an empty string.
     */
    private static void logAssetChange(@NonNull ItemRecord.ItemType type, @NonNull ItemRecord.ItemOperation operation, int before, int after, @Nullable String source) {
        if (source == null) {
            source = "";
        }
        Logger2.log("logServerBehavior AssetChange: actionType = " + ActionType.ASSET_CHANGE +
                " ,asset_type = " + type +
                " ,previous_value = " + before +
                " ,current_value = " + after +
                " ,change_type = " + operation +
                " ,reason = " + source);
        Header.HeaderBuilder headerBuilder = buildBaseHeader();
        ActionInfo.ActionInfoBuilder builder = ActionInfo.newBuilder()
                .setHeader(headerBuilder)
                .setType(ActionType.ASSET_CHANGE)
                .setAssetChangeInfo(ItemRecord
                        .createBuilder()
                        .setType(type)
                        .setOperation(operation)
                        .setAmount(before)
                        .setBalance(after)
                        .setLabel(source));
        send(builder);
    }

    /**
     * The tag here must match UploadConfig.getTag and the one in flush so queued records are
     * packed by that strategy.
     */
    private static void send(@NonNull ActionInfo.ActionInfoBuilder builder) {
        LogClient.getInstance().send(builder.build().toByteArray(), "dohko");
    }

    public static void flush() {
        LogClient.getInstance().sendAll("dohko");
    }

    /**
     * Timestamp is seconds since the epoch cast to int, and each record gets a fresh random
     * request id, so two events built in the same second still differ.
     */
    private static Header.HeaderBuilder buildBaseHeader() {
        return Header.newBuilder()
                .setTimestamp((int) (System.currentTimeMillis() / 1000))
                .setDeviceId(DeviceInfo.getDeviceId(AppContext.getContext()))
                .setUserTag(getUserTag())
                .setChannel(DeviceInfo.getChannel(AppContext.getContext()))
                .setLanguage(DeviceInfo.getLanguage())
                .setUserToken(ConfigApi.getUserToken())
                .setRequestId(UUID.randomUUID().toString());
    }

    /**
     * The same user tag from ConfigApi feeds every header and the purchase call.
     */
    private static String getUserTag() {
        return ConfigApi.getString("NormalUser", "HuaFen@Ming");
    }

    /**
     * With no recommendation info an empty builder is returned; otherwise null strings become
     * empty strings and the scored-item count is copied as is.
     */
    private static ImageInfo.ImageInfoBuilder buildImageInfo(PaintWorkItem workItem) {
        ImageInfo.ImageInfoBuilder imageInfoBuilder = ImageInfo.newBuilder();
        PaintRecommendInfo recInfo = workItem.getRecomInfo();
        if (recInfo == null) {
            return imageInfoBuilder;
        }
        String recommendGroup = recInfo.recommendGroup;
        imageInfoBuilder.setRecommendGroup(recommendGroup == null ? "" : recommendGroup);
        String recommendStage = recInfo.recommendStage;
        imageInfoBuilder.setRecommendStage(recommendStage == null ? "" : recommendStage);
        imageInfoBuilder.setRecentScoredItemCount(recInfo.recentScoredItemCount);
        String recomSource = recInfo.recomSource;
        imageInfoBuilder.setRecomSource(recomSource == null ? "" : recomSource);
        return imageInfoBuilder;
    }

    public static class UploadConfig implements UploadStrategy {
        @Override
        public String getTag() {
            return "dohko";
        }

        @Override
        public boolean isCompressed() {
            return false;
        }

        @Override
        public byte[] buildPayload(List<byte[]> list) throws Exception {
            // Every stored byte array is parsed back into an ActionInfo and added in list order
            // under one package, version and platform header; an empty list yields a batch with no
            // actions.
            ActionBatch.ActionBatchBuilder builder = ActionBatch.newBuilder();
            builder.setPackage(AppContext.getContext().getPackageName())
                    .setAppVersion(DeviceInfo.getVersionName())
                    .setPlatform("android");
            for (int i = 0; i < list.size(); i++) {
                builder.addActions(ActionInfo.parseFrom(list.get(i)));
            }
            return builder.build().toByteArray();
        }

        /**
         * LogClient reads these two values as the strategy's batch size of 5 records and its limit
         * of 20 retries.
         */
        @Override
        public int getBatchSize() {
            return 5;
        }

        @Override
        public int getMaxRetry() {
            return 20;
        }
    }
}
