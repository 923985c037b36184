/*
 * Lets the user add photos from the camera or the album, crop them and paint them as items, while
 * showing a coin balance that animates when it changes. A "select image" tap goes through the
 * permission helper, whose granted callback opens PhotoChooseDialog. The camera or album result in
 * onActivityResult then starts PhotoCropActivity, and a successful crop adds the returned path to
 * the view model and may show an interstitial ad. A locked photo costs PHOTO_PRICE coins from
 * TimeBank: the entity is saved as unlocked, the coins are subtracted, and the painting opens
 * after the unlock animation. The TimeBank listener is registered in onCreateView and removed in
 * onDestroyView.
 */
package art.color.planet.paint.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.ad.AdTracker;
import art.color.planet.paint.ad.InterstitialAdsManager;
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.db.entity.PhotoDataEntity;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.store.StoreActivity;
import art.color.planet.paint.ui.activity.OilPreviewActivity;
import art.color.planet.paint.ui.activity.PaintActivity;
import art.color.planet.paint.ui.activity.PhotoCropActivity;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.dialog.PhotoChooseDialog;
import art.color.planet.paint.ui.view.CoinRewardView;
import art.color.planet.paint.ui.view.MyPhotoEmptyView;
import art.color.planet.paint.ui.view.MyPhotoListView;
import art.color.planet.paint.ui.viewmodel.BaseViewModel;
import art.color.planet.paint.ui.viewmodel.MyPhotoViewModel;
import art.color.planet.paint.utils.ActivityUtils;
import art.color.planet.paint.utils.PermissionHelper;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.analytics.Analytics;

import java.io.File;
import java.util.List;

public class MyPhotoFragment extends RewardCoinFragment {

    /**
     * Coins needed to unlock a locked photo; item clicks compare the balance against it and
     * subtract it once per unlock.
     */
    public static final int PHOTO_PRICE = 500;

    /**
     * Request codes that tell apart the three results handled in onActivityResult.
     */
    private static final int START_CAMERA_REQUEST_CODE = 200;
    private static final int START_ALBUM_REQUEST_CODE = 300;
    private static final int START_CROP_REQUEST_CODE = 400;
    private static final String FILE_PROVIDER = ".fileProvider";

    private FrameLayout actionBarLayout;
    private AppCompatImageView coinIcon;
    private AppCompatImageView subCoinIcon;
    private RelativeLayout getMoreTagLayout;
    private AppCompatTextView coinNumberTextView;
    private MyPhotoEmptyView myPhotoEmptyView;
    private MyPhotoListView myPhotoListView;

    private PermissionHelper readAndWritePermissionHelper;

    /**
     * Last balance shown, read when the fragment is constructed and updated at the end of each
     * listener call so the next call can compute the difference; e.g. 700 then 900 animates an
     * increase of 200.
     */
    private int coinNumber = TimeBank.getInstance().getValue();
    private TimeBank.Listener onCoinNumberChangeListener = (balance) -> {
        // Animates only while resumed and when the get-more layout's tag is null or false;
        // otherwise the new balance is written straight to the text view.
        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED && (getMoreTagLayout.getTag() == null || !(boolean) getMoreTagLayout.getTag())) {
            if (coinNumber > balance) {
                // Does not set the text here; showSubCoinAnimation writes the balance when its
                // fade ends.
                showSubCoinAnimation();
            } else if (coinNumber < balance) {
                showAddCoinAnimation(balance - coinNumber);
            } else {
                coinNumberTextView.setText(String.valueOf(balance));
            }
        } else {
            coinNumberTextView.setText(String.valueOf(balance));
        }
        // Updated in every branch so the next change is compared with this balance.
        coinNumber = balance;
    };

    private MyPhotoViewModel myPhotoViewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        myPhotoViewModel = ViewModelProviders.of(this, new BaseViewModel.Factory(
                getActivity().getApplication())).get(MyPhotoViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_my_photo, container, false);

        initView(view);
        subscribeUi();
        // Shows the current balance before any change event arrives.
        coinNumberTextView.setText(String.valueOf(coinNumber));
        TimeBank.getInstance().addListener(onCoinNumberChangeListener);

        // initView runs before this assignment, but its select listeners read the helper only when
        // tapped, by which time it is set.
        readAndWritePermissionHelper = new PermissionHelper(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                PhotoChooseDialog.showPhotoChooseDialog(requireContext(), () -> startCaptureAction(), () -> startAlbumAction());
            }
        });

        return view;
    }

    private boolean haveReadWriteExternalStoragePermission() {
        boolean canRead = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean canWrite = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        return canRead && canWrite;
    }

    private void initView(final View view) {

        actionBarLayout = view.findViewById(R.id.action_bar_layout);
        coinIcon = view.findViewById(R.id.coin_icon);
        subCoinIcon = view.findViewById(R.id.sub_coin_icon);
        getMoreTagLayout = view.findViewById(R.id.get_more_tag_layout);
        getMoreTagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the store also closes any open delete layout in the list.
                ActivityUtils.startActivityFromFragment(MyPhotoFragment.this, new Intent(requireContext(), StoreActivity.class));
                Analytics.logFlurryEventPairs("store_show", "position", "photo");
                if (myPhotoListView != null) {
                    myPhotoListView.setDeleteLayoutHolder(null);
                }
            }
        });
        coinNumberTextView = view.findViewById(R.id.coin_number_text);

        myPhotoEmptyView = view.findViewById(R.id.my_photo_empty_view);
        myPhotoEmptyView.setOnClickSelectImageViewListener(new MyPhotoEmptyView.OnSelectImageListener() {
            @Override
            public void onSelectImage() {
                readAndWritePermissionHelper.requestPermissions(requireContext());
            }
        });

        myPhotoListView = view.findViewById(R.id.my_photo_list_view);
        myPhotoListView.bindViewModel(myPhotoViewModel, this);
        myPhotoListView.setOnClickSelectImageViewListener(new MyPhotoListView.OnClickSelectListener() {
            @Override
            public void onClickSelectImage() {
                readAndWritePermissionHelper.requestPermissions(requireContext());
            }
        });
        myPhotoListView.setOnItemClickListener(new MyPhotoListView.OnItemClickListener() {
            @Override
            public void onItemClick(MyPhotoListView.PhotoViewHolder holder, final PaintWorkItem item) {

                // Example: with a balance of 450, a locked item opens the store; with 600 it is
                // unlocked and the balance drops to 100.
                if (item.isUnlocked() || TimeBank.getInstance().getValue() >= PHOTO_PRICE) {

                    if (!item.isUnlocked()) {
                        if (myPhotoViewModel == null) {
                            return;
                        }
                        // If no stored entity exists, nothing changes and no coins are charged.
                        PaintDataEntity data = myPhotoViewModel.getPaintDataEntity(item.getItemId());
                        if (data != null) {
                            item.setUnlocked(true);
                            data.setUnlocked(true);
                            // Saved as unlocked before the coins are subtracted; the subtraction
                            // triggers the coin listener, which plays the decrease animation while
                            // resumed.
                            myPhotoViewModel.insertOrReplacePaintDataEntity(data);

                            TimeBank.getInstance().subtract(PHOTO_PRICE, "PHOTO");
                            holder.showUnlockAnimation();

                            // Opens the painting once the unlock animation has played.
                            myPhotoListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The fragment may have been detached during the delay, so the
                                    // painting opens only if it is still attached.
                                    if (getActivity() != null) {
                                        openPaintActivity(item);
                                    }
                                }
                            }, 1733L);
                        }
                    } else {
                        openPaintActivity(item);
                    }

                } else {
                    ActivityUtils.startActivityFromFragment(MyPhotoFragment.this, new Intent(requireContext(), StoreActivity.class));
                    Analytics.logFlurryEventPairs("store_show", "position", "photo");
                }
            }
        });
    }

    private void openPaintActivity(PaintWorkItem item) {
        // The preview is shown only for a started item with a thumbnail file; otherwise a painting
        // session starts and "pic_begin" is logged.
        if (item.getProgress() > 0 && PaintFiles.getThumbnailFile(item.getItemId()).exists()) {
            OilPreviewActivity.startPreviewActivity(getActivity(), item, "from_my_photo");
        } else {
            Analytics.logFlurryEventPairs("pic_begin", "position", "myphoto");

            Intent intent = new Intent(getActivity(), PaintActivity.class);
            intent.putExtra("data_item", item);
            intent.putExtra("source", "from_my_photo");
            ActivityUtils.startActivity(getActivity(), intent);
        }
    }

    @Override
    public ViewGroup getGetMoreCoinLayout() {
        // Exposes the get-more layout and the coin counter to the base class.
        return getMoreTagLayout;
    }

    @Override
    public AppCompatTextView getCoinNumberView() {
        return coinNumberTextView;
    }

    private void showAddCoinAnimation(final int increaseCoinNumber) {

        // Skips the animation for a zero or negative increase or a missing view.
        if (actionBarLayout == null || coinIcon == null || increaseCoinNumber <= 0) {
            return;
        }

        if (getContext() != null && getActivity() != null) {
            // The reward view starts from the old count and adds the increase. It is placed in the
            // activity's root view and removed when it completes.
            final CoinRewardView coinRewardView = new CoinRewardView(getContext(), coinNumber, increaseCoinNumber, getMoreTagLayout, coinNumberTextView);
            final FrameLayout rootView = getActivity().findViewById(R.id.root_view);
            rootView.addView(coinRewardView);
            coinRewardView.playRewardAnimation(new CoinRewardView.CompletionCallback() {
                @Override
                public void onComplete() {
                    rootView.removeView(coinRewardView);
                }
            });
        }
    }

    private void showSubCoinAnimation() {

        if (subCoinIcon == null) {
            return;
        }

        // Cancels a running fade so that only one animation drives the icon at a time.
        subCoinIcon.animate().cancel();

        subCoinIcon.setVisibility(View.VISIBLE);
        // The icon stays visible for 1400 ms, then fades over 333 ms while moving 10dp right and
        // 20dp up. The end handler restores it for the next use.
        subCoinIcon.animate()
                .alpha(0f)
                .translationX(UiUtils.dpToPx(10f))
                .translationY(UiUtils.dpToPx(-20f))
                .setStartDelay(1400)
                .setDuration(333)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        subCoinIcon.setVisibility(View.GONE);
                        subCoinIcon.setAlpha(1f);
                        subCoinIcon.setTranslationX(0f);
                        subCoinIcon.setTranslationY(0f);

                        // Reads the balance from TimeBank when the fade ends, so it shows the
                        // latest value.
                        coinNumberTextView.setText(String.valueOf(TimeBank.getInstance().getValue()));
                    }
                })
                .start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the addListener in onCreateView, so a destroyed view no longer receives
        // balance changes.
        TimeBank.getInstance().removeListener(onCoinNumberChangeListener);
    }

    private void subscribeUi() {
        myPhotoViewModel.getPhotoDataEntityListLiveData().observe(getViewLifecycleOwner(), new Observer<List<PhotoDataEntity>>() {
            @Override
            public void onChanged(List<PhotoDataEntity> myPhotoList) {
                // Shows either the empty view or the list, depending on whether any photo exists.
                if (myPhotoList.size() > 0) {
                    myPhotoEmptyView.setVisibility(View.GONE);
                    myPhotoListView.setVisibility(View.VISIBLE);
                } else {
                    myPhotoEmptyView.setVisibility(View.VISIBLE);
                    myPhotoListView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void startCaptureAction() {

        // Stops when the fragment is detached, since the file URI and the package manager need a
        // context.
        if (getContext() == null) {
            return;
        }

        Analytics.logFlurryEventPairs("myphoto_upload", "type", "camera");

        // The camera writes its output to the temp photo file through a FileProvider content URI;
        // the authority must match the provider declared for the app.
        File file = PaintFiles.getTempPhotoFile();
        Uri photoURI = FileProvider.getUriForFile(getContext(), "art.color.planet.oil.paint.canvas.number.free.fileProvider", file);

        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        // Grants read and write access on the URI to every activity that can handle the capture
        // intent.
        List<ResolveInfo> resInfoList = getContext().getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            getContext().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        ActivityUtils.startActivityForResult(this, i, START_CAMERA_REQUEST_CODE);
    }

    private void startAlbumAction() {
        Analytics.logFlurryEventPairs("myphoto_upload", "type", "album");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        ActivityUtils.startActivityForResult(this, intent, START_ALBUM_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == START_CAMERA_REQUEST_CODE) {

            // Success is judged by a non-empty temp file rather than by resultCode; the crop
            // screen is told the photo came from the camera.
            if (PaintFiles.getTempPhotoFile().exists() && PaintFiles.getTempPhotoFile().length() > 0) {
                Intent intent = new Intent(getContext(), PhotoCropActivity.class);
                intent.putExtra("photo_from_camera", true);
                ActivityUtils.startActivityForResult(this, intent, START_CROP_REQUEST_CODE);
            }

        } else if (requestCode == START_ALBUM_REQUEST_CODE) {

            // The picked image URI is forwarded to the crop screen as its data.
            if (data != null && data.getData() != null) {
                Intent intent = new Intent(getContext(), PhotoCropActivity.class);
                intent.putExtra("photo_from_camera", false);
                intent.setData(data.getData());
                ActivityUtils.startActivityForResult(this, intent, START_CROP_REQUEST_CODE);
            }

        } else if (requestCode == START_CROP_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            if (myPhotoViewModel != null) {
                final String photoPath = data.getStringExtra("result_key_photo_path");
                myPhotoViewModel.addPhoto(photoPath);
                showUploadPhotoAd(AdTracker.AdPosition.PHOTO_UPLOAD);
            }
        }
    }

    public void onPagerChanged(int pagerPosition) {
        if (myPhotoListView != null) {
            myPhotoListView.setDeleteLayoutHolder(null);
        }
    }

    private void showUploadPhotoAd(AdTracker.AdPosition position) {

        // Logs that an ad should be displayed whether or not one is ready, then shows it only if
        // it is loaded.
        AdTracker.logAdShouldDisplay(AdTracker.AdPlacement.INTERSTITIAL, position);
        if (InterstitialAdsManager.getInstance().isAdReady()) {
            InterstitialAdsManager.getInstance().showInterstitial(position);
        }
    }
}
