/*
 * Feeds the profile screen's RecyclerView from a list of MeItemData, using each item's layout
 * resource both as the view type and as the layout to inflate. Three layouts get their own
 * holders: the user header (avatar, name, balance, settings and migrate entry), the remove-ads
 * card with a pulsing price, and the store entry. Any other layout gets a plain holder that binds
 * nothing. Partial updates carry a payload list of change keys, which the header uses to reload
 * only the avatar or the name. The host supplies a MeAdapterCallback to wire the header's views
 * and clicks, and calls onPause to stop the price animation.
 */
package art.color.planet.paint.ui.fragment.mefragm;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.app.AppRequestBuilder;
import art.color.planet.paint.app.GlideHelper;
import art.color.planet.paint.bitmap.BitmapUtils;
import art.color.planet.paint.iap.purchase2.RemoveAdsPurchase;
import art.color.planet.paint.remote.model.UserProfile;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.storage.UserProfileSync;
import art.color.planet.paint.store.StoreActivity;
import art.color.planet.paint.ui.activity.SettingActivity;
import art.color.planet.paint.ui.activity.UserProfileActivity;
import art.color.planet.paint.ui.view.CustomUserAvatarView;
import art.color.planet.paint.ui.view.CustomUserNameView;
import art.color.planet.paint.utils.ActivityUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvara.app.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;
import timber.log.Timber;

public class MeFragmAdapter extends RecyclerView.Adapter<MeItemViewHolder> {
    /**
     * Owned by the caller, and positions index straight into it, so the caller must notify the
     * adapter after changing it.
     */
    private List<MeItemData> meItemDataList;
    /**
     * May be null; every use checks it first, so without it the header's view binding, login and
     * migrate clicks do nothing.
     */
    private MeAdapterCallback callback;

    public MeFragmAdapter(List<MeItemData> meItemDataList, MeAdapterCallback callback) {
        this.meItemDataList = meItemDataList;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return meItemDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type, so onCreateViewHolder can inflate it with no
        // lookup table, and items with the same layout share recycled holders.
        return meItemDataList.get(position).getLayoutRes();
    }

    @NonNull
    @Override
    public MeItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int itemViewType) {
        MeItemViewHolder meItemViewHolder;
        // Example: an item built with R.layout.layout_me_head gets a UserHeadViewHolder; a layout
        // not listed here still inflates, but its base holder binds nothing.
        switch (itemViewType){
            case R.layout.layout_me_enter_store:
                meItemViewHolder = new StoreEntryViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemViewType, parent, false));
                break;
            case R.layout.layout_me_head:
                meItemViewHolder = new UserHeadViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemViewType, parent, false));
                break;
            case R.layout.layout_me_remove_ads:
                meItemViewHolder = new RemoveAdsViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemViewType, parent, false));
                break;
            default:
                meItemViewHolder = new MeItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemViewType, parent, false));
                break;
        }
        return meItemViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MeItemViewHolder holder, int position) {
        holder.bindData(meItemDataList.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull MeItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind. Otherwise only the payload-aware bindData
        // runs, which does nothing for holders other than the header.
        if(payloads.isEmpty()){
            onBindViewHolder(holder, position);
        }else {
            holder.bindData(meItemDataList.get(position), payloads);
        }
    }

    /**
     * Header row. Its views go to the callback once, at creation, while the avatar, name and click
     * targets are refreshed on each bind depending on whether a local profile exists.
     */
    private class UserHeadViewHolder extends MeItemViewHolder{

        private final LinearLayout migrateLayout;
        private final CustomUserAvatarView avatarView;
        private final CustomUserNameView nameView;
        private final AppRequestBuilder<Bitmap> avatarRequest;

        /**
         * Opens the profile screen; attached only while a local profile exists.
         */
        private View.OnClickListener profileClickListener = v -> ActivityUtils.startActivity(v.getContext(), new Intent(v.getContext(), UserProfileActivity.class));
        /**
         * Attached when no profile exists; the analytics event is logged only when a callback
         * handles the click.
         */
        private View.OnClickListener loginClickListener = v -> {
            if(callback != null){
                callback.onLoginClick();
                Analytics.logFlurryEventPairs("login_enter", "entrance", "avatar");
            }
        };

        public UserHeadViewHolder(View itemView) {
            super(itemView);

            // Built once per holder with memory and disk caching both turned off, so every load
            // decodes its source again instead of reusing an earlier result.
            avatarRequest = GlideHelper.withCustomContext(itemView.getContext()).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);

            avatarView = itemView.findViewById(R.id.avatar_view);
            nameView = itemView.findViewById(R.id.name_view);
            // Hands the views to the host once per created holder, not on each bind.
            if(callback != null){
                callback.bindUserViews(avatarView, nameView);
            }

            LinearLayout balanceLayout = itemView.findViewById(R.id.balance_layout);
            AppCompatTextView balanceNumberView = (itemView.findViewById(R.id.balance_number));
            AppCompatImageView balanceIconView = itemView.findViewById(R.id.balance_icon);
            migrateLayout = itemView.findViewById(R.id.me_migrateprogress_layout);
            balanceLayout.setOnClickListener(v -> {
                ActivityUtils.startActivity(v.getContext(), new Intent(v.getContext(), StoreActivity.class));
            });
            if(callback != null){
                callback.bindBalanceViews(balanceIconView, balanceNumberView);
            }

            itemView.findViewById(R.id.setting_icon).setOnClickListener(v -> {
                ActivityUtils.startActivity(v.getContext(), new Intent(v.getContext(), SettingActivity.class));
            });
        }

        @Override
        public void bindData(MeItemData data, List<Object> payloads) {
            // A partial update does nothing without a payload; full binding goes through the other
            // bindData.
            if(payloads == null || payloads.isEmpty()){
                return;
            }

            List<String> bundle = null;
            // Only the first payload is read, and it is expected to be a list of change keys. A
            // payload that is not a List fails the cast and leaves the list null, so the method
            // returns with nothing changed.
            try {
                bundle = (List<String>) payloads.get(0);
            }catch (Exception e){}
            if(bundle == null || bundle.isEmpty()){
                return;
            }

            // Values are re-read from the stored profile rather than taken from the payload; with
            // no profile the row is left as it is.
            UserProfile userProfile = UserProfileSync.getLocalProfile();
            if(userProfile == null){
                return;
            }

            // Both keys may arrive in one payload, and then the avatar and the name are updated
            // together.
            if(bundle.contains("BUNDLEKEY_AVATAR_HASCHANGED")){
                loadAvatar(userProfile.avatar);
            }
            if(bundle.contains("BUNDLEKEY_USERNAME_HASCHANGED")){
                nameView.setText(userProfile.userName);
            }
        }

        /**
         * Picks the avatar source in this order: the default drawable when no URL is known; the
         * local avatar file for the upload marker or for a URL already saved locally; otherwise a
         * network download through AvatarTarget, which also saves the result. Example: if the last
         * saved URL equals the profile's URL, the file is loaded and no download starts.
         */
        private void loadAvatar(String avatarUrl){
            if(TextUtils.isEmpty(avatarUrl)){//fall back to the saved avatar url
                avatarUrl = UserProfileSync.getAvatarUrl();
            }
            if(TextUtils.isEmpty(avatarUrl)){
                avatarRequest.load(R.drawable.default_avatar).into(avatarView);
            }else if("UPLOAD_LOCAL_AVATAR".equals(avatarUrl)){
                avatarRequest.load(PaintFiles.getAvatarFile()).into(avatarView);
            }else {
                String lastSavedUrl = UserProfileSync.getLastSavedAvatarUrl();
                // An empty last-saved URL never counts as a match, so until a save succeeds, every
                // bind with a URL downloads.
                boolean isSavedToLocalStorage = !TextUtils.isEmpty(lastSavedUrl) && TextUtils.equals(lastSavedUrl, avatarUrl);
                if(isSavedToLocalStorage){
                    avatarRequest.load(PaintFiles.getAvatarFile()).into(avatarView);
                }else {
                    // A separate request goes to AvatarTarget instead of the view, so the bitmap
                    // can be both shown and written to local storage.
                    GlideHelper.withCustomContext(avatarView.getContext()).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).load(avatarUrl).into(new AvatarTarget(avatarUrl));
                }
            }
        }

        @Override
        public void bindData(MeItemData data) {
            // Full bind. A stored profile selects the signed-in branch, and its absence selects
            // the signed-out one.
            UserProfile userProfile = UserProfileSync.getLocalProfile();
            if(userProfile != null){
                loadAvatar(userProfile.avatar);
                nameView.setText(userProfile.userName);
                // Listeners are reassigned on every bind because the same holder can be bound
                // again after the profile appears or disappears.
                avatarView.setOnClickListener(profileClickListener);
                nameView.setOnClickListener(profileClickListener);
                migrateLayout.setOnClickListener(v -> {
                    if(callback != null){
                        callback.onMigrateClick();
                    }
                });
            }else {
                avatarView.setImageResource(R.drawable.default_avatar);
                nameView.setText(R.string.gvessel_me_card_user_profile_name);
                avatarView.setOnClickListener(loginClickListener);
                nameView.setOnClickListener(loginClickListener);
                migrateLayout.setOnClickListener(loginClickListener);
            }

            // The VIP styling follows the purchase state at bind time and changes again only on a
            // later bind.
            if(RemoveAdsPurchase.isRemoveAdsPurchased()){
                avatarView.showVIPStyle();
                nameView.showVIPStyle();
                avatarView.startAnimation();
                nameView.startAnimation();
            }else{
                avatarView.hideVIPStyle();
                nameView.hideVIPStyle();
            }
        }

        /**
         * Shows a downloaded avatar and writes it to local storage under the URL it was created
         * for.
         */
        class AvatarTarget extends CustomTarget<Bitmap> {
            private final String avatarUrl;

            public AvatarTarget(String avatarUrl){
                this.avatarUrl = avatarUrl;
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                final String theAvatarUrl = avatarUrl;
                Timber.d("AURI_HEAD theAvatarUrl: %s", theAvatarUrl);
                Timber.d("AURI_HEAD UserProfileHelper.getAvatarUrl(): %s", UserProfileSync.getAvatarUrl());
                avatarView.setImageBitmap(resource);
                // The write runs off the main thread. The lock on the adapter class stops two
                // saves from writing the temp file or renaming it at the same time.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (MeFragmAdapter.class) {
                        // The avatar file is replaced by renaming only after a complete JPEG has
                        // been written to the temp file. The saved URLs change only when both
                        // steps succeed, so a failed save means the next load downloads again.
                        if(BitmapUtils.saveJpegToFile(PaintFiles.getAvatarTempFile(), resource)){
                            if(PaintFiles.getAvatarTempFile().renameTo(PaintFiles.getAvatarFile())){
                                UserProfileSync.setLastSavedAvatarUrl(theAvatarUrl);
                                Timber.i("AURI_HEAD 将新头像: %s 已保存至本地: %s", theAvatarUrl, PaintFiles.getAvatarFile().getAbsolutePath() + " " + PaintFiles.getAvatarFile().lastModified());
                                UserProfileSync.setAvatarUrl(theAvatarUrl);
                            }
                        }
                        }
                    }
                }).start();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        }
    }

    /**
     * Held by the adapter rather than by the holder so onPause can cancel it; each new remove-ads
     * holder replaces the previous set.
     */
    private AnimatorSet removeAdsActionLayoutAnimatorSet;

    private class RemoveAdsViewHolder extends MeItemViewHolder{
        private final TextView priceView;

        public RemoveAdsViewHolder(View itemView) {
            super(itemView);
            priceView = (TextView)itemView.findViewById(R.id.me_removeads_price_txv);
            if(priceView != null){
                removeAdsActionLayoutAnimatorSet = new AnimatorSet();
                List<Animator> animatorList = new ArrayList<>();
                // Three identical pulses start 1666 ms apart and each lasts 666 ms, scaling the
                // price to 110% twice. The set runs about 3998 ms (3332 + 666) and leaves a 1000
                // ms pause between pulses.
                Long[] delays = new Long[]{0L, 1666L, 3332L};
                for(int i = 0; i < 3; i++){
                    final long delay = delays[i];
                    ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(priceView,
                            PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.1f, 1.0f, 1.1f, 1.0f),
                            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.1f, 1.0f, 1.1f, 1.0f));
                    objectAnimator.setDuration(666);
                    objectAnimator.setStartDelay(delay);
                    animatorList.add(objectAnimator);
                }
                removeAdsActionLayoutAnimatorSet.playTogether(animatorList);
            }

            // No purchase starts here; the tap sends a local broadcast tagged with the "me"
            // position, and the purchase is left to whatever receives it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v != null && v.getContext() != null){
                        Analytics.logFlurryEventPairs("premium_click", "entrance", "me");
                        Intent intent = new Intent("buy_remove_ads");
                        intent.putExtra("buy_remove_ads_position", "me");
                        LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
                    }
                }
            });
        }

        @Override
        public void bindData(MeItemData data) {
            // The price text is refreshed and the pulse started on every bind; the null check
            // covers layouts without a price view.
            priceView.setText(RemoveAdsPurchase.getRemoveAdsPrice());
            if(removeAdsActionLayoutAnimatorSet != null){
                removeAdsActionLayoutAnimatorSet.start();
            }
        }
    }

    /**
     * Static because it uses neither the callback nor the animator field; a tap anywhere on the
     * row opens the store and logs an analytics event.
     */
    private static class StoreEntryViewHolder extends MeItemViewHolder{
        public StoreEntryViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v != null && v.getContext() != null){
                        ActivityUtils.startActivity(v.getContext(), new Intent(v.getContext(), StoreActivity.class));
                        Analytics.logFlurryEventPairs("store_show", "position", "me");
                    }
                }
            });
        }

    }

    /**
     * Stops the price pulse when the screen pauses; the next bind of the remove-ads row starts it
     * again.
     */
    public void onPause(){
        if(removeAdsActionLayoutAnimatorSet != null){
            removeAdsActionLayoutAnimatorSet.cancel();
        }
    }

    /**
     * Implemented by the host. Both bind methods run when a header holder is created;
     * onMigrateClick runs from the migrate entry while signed in, and onLoginClick from the
     * avatar, name or migrate entry while signed out.
     */
    public interface MeAdapterCallback {
        void bindUserViews(CustomUserAvatarView avatarView, CustomUserNameView nameView);
        void bindBalanceViews(AppCompatImageView imageView, AppCompatTextView balanceNumberView);
        void onMigrateClick();
        void onLoginClick();
    }
}
