/*
 * Edits the user's display name and avatar. onCreate wires the views, loads the current avatar
 * from the default drawable, the saved local file or the remote URL, and restores the saved name.
 * Tapping the avatar requests permissions, then a dialog chooses camera or album. Either result
 * goes to PhotoCropActivity, and the cropped file becomes newAvatarFile for preview. Save moves
 * that file to the avatar path and passes the trimmed name with newAvatarFile to
 * UserProfileSync.updateProfile. A global layout listener recomputes top margins whenever the
 * visible window height changes, such as when the soft keyboard covers part of it.
 */
package art.color.planet.paint.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.app.GlideHelper;
import art.color.planet.paint.app.AppRequestBuilder;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.storage.UserProfileSync;
import art.color.planet.paint.remote.model.UserProfile;
import art.color.planet.paint.ui.BaseActivity;
import art.color.planet.paint.ui.dialog.PhotoChooseDialog;
import art.color.planet.paint.utils.ActivityUtils;
import art.color.planet.paint.utils.PermissionHelper;
import art.color.planet.paint.utils.UiUtils;
import art.color.planet.paint.utils.LengthLimitWatcher;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

public class UserProfileActivity extends BaseActivity {

	private static final String FILE_PROVIDER = ".fileProvider";
	/**
	 * Request codes that onActivityResult uses to tell camera, album and crop results apart.
	 */
	private static final int START_CAMERA_REQUEST_CODE = 200;
	private static final int START_ALBUM_REQUEST_CODE = 300;
	private static final int START_CROP_REQUEST_CODE = 400;

	private AppCompatTextView saveAction;
	private FrameLayout avatarLayout;
	private LinearLayout nameLayout;
	private LinearLayout rootLayout;
	private PermissionHelper readAndWritePermissionHelper;
	private AppCompatImageView avatarView;
	private AppCompatEditText nameView;
	private AppCompatTextView nameHintView;

	/**
	 * Set only by a successful crop result; while null, save skips the rename.
	 */
	private File newAvatarFile;

	/**
	 * Bitmap request with disk and memory caching off, reused for every local avatar load so that
	 * a file replaced at the same path is decoded again rather than served from cache.
	 */
	private AppRequestBuilder<Bitmap> noMemoryLocalRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_profile);
		overridePendingTransition(R.anim.anim_enter, R.anim.anim_no_change);

		// Registered here and removed in onDestroy, so the listener does not outlive the activity.
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
		noMemoryLocalRequest = GlideHelper.withFragmentActivity(this).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				finish();
			}
		});

		avatarLayout = findViewById(R.id.avatar_layout);
		avatarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				// The photo chooser opens only from the helper's onGranted callback.
				// readAndWritePermissionHelper is assigned at the end of onCreate, before any
				// click can be dispatched.
				readAndWritePermissionHelper.requestPermissions(UserProfileActivity.this);
			}
		});

		rootLayout = findViewById(R.id.root_layout);
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
			}
		});

		saveAction = findViewById(R.id.save_action);
		saveAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (newAvatarFile != null) {
					// The cropped file is moved to the fixed avatar path before the profile update
					// runs.
					newAvatarFile.renameTo(PaintFiles.getAvatarFile());
				}
				// A blank or whitespace-only name skips updateProfile entirely, although the
				// avatar rename above has already happened.
				if (!TextUtils.isEmpty(nameView.getText().toString().trim())) {
					UserProfileSync.updateProfile(nameView.getText().toString().trim(), newAvatarFile);
				}
				hideKeyboard();
				finish();
			}
		});

		avatarView = findViewById(R.id.avatar_view);
		nameHintView = findViewById(R.id.name_hint_view);
		nameView = findViewById(R.id.name_view);
		// The length watcher is added first, so TextView runs it before the watcher that toggles
		// the hint and save button.
		nameView.addTextChangedListener(new LengthLimitWatcher(nameView, 24));
		nameView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Whitespace-only text counts as empty: the hint is hidden and save is disabled.
				// The restored name set later in onCreate also passes through here, which sets the
				// initial hint and save state.
				if (TextUtils.isEmpty(s.toString().trim())) {
					nameHintView.setVisibility(View.GONE);
					saveAction.setEnabled(false);
				} else {
					nameHintView.setVisibility(View.VISIBLE);
					saveAction.setEnabled(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		nameLayout = findViewById(R.id.name_layout);
		nameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is made focusable before focus is requested so that the soft input can
				// attach to it; hideKeyboard clears focus again.
				nameView.setFocusable(true);
				nameView.setFocusableInTouchMode(true);
				nameView.requestFocus();
				InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(nameView, 2);
			}
		});

		// load exist avatar
		String avatarUrl = UserProfileSync.getAvatarUrl();
		// Avatar source: an empty URL loads the default drawable, the "UPLOAD_LOCAL_AVATAR" marker
		// loads the local avatar file, a URL equal to the last saved one also uses the local file,
		// and any other URL loads remotely with the default drawable as placeholder.
		if (TextUtils.isEmpty(avatarUrl)) {
			noMemoryLocalRequest.load(R.drawable.default_avatar).into(avatarView);
		} else if ("UPLOAD_LOCAL_AVATAR".equals(avatarUrl)) {
			noMemoryLocalRequest.load(PaintFiles.getAvatarFile()).into(avatarView);
		} else {
			String lastUri = UserProfileSync.getLastSavedAvatarUrl();
			// For example, when both getAvatarUrl and getLastSavedAvatarUrl return "u1", uploaded
			// is true and the local file is shown; an empty last URL never matches.
			boolean uploaded = !TextUtils.isEmpty(lastUri) && TextUtils.equals(lastUri, avatarUrl);
			if (uploaded) {
				noMemoryLocalRequest.load(PaintFiles.getAvatarFile()).into(avatarView);

			} else {
				GlideHelper.withCustomContext(avatarView.getContext()).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
					.placeholder(R.drawable.default_avatar)
					.load(avatarUrl).into(avatarView);

			}
		}
		// restore last saved name
		UserProfile localProfile = UserProfileSync.getLocalProfile();
		// A null profile sets null text, which the text watcher treats as blank.
		nameView.setText(localProfile == null ? null : localProfile.userName);

		readAndWritePermissionHelper = new PermissionHelper(this, new PermissionHelper.PermissionCallback() {
			@Override
			public void onGranted() {
				// The dialog's two actions map to camera capture and album picking, in that order.
				PhotoChooseDialog.showPhotoChooseDialog(UserProfileActivity.this, () -> startCaptureAction(), () -> startAlbumAction());
			}
		});
	}

	private void startAlbumAction() {
		// The picked image comes back as the result data URI, which onActivityResult forwards to
		// the crop screen.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		ActivityUtils.startActivityForResult(this, intent, START_ALBUM_REQUEST_CODE);
	}

	private void startCaptureAction() {
		// The camera writes into the avatar temp file through a FileProvider content URI. Every
		// activity that resolves the capture intent is granted read and write on that URI so it
		// can write the photo there.
		Uri imageUri = FileProvider.getUriForFile(this, "art.color.planet.oil.paint.canvas.number.free.fileProvider", PaintFiles.getAvatarTempFile());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
			grantUriPermission(resolveInfo.activityInfo.packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		ActivityUtils.startActivityForResult(this, intent, START_CAMERA_REQUEST_CODE);
	}

	@Override
	public void setStatusBarVisible(boolean isVisible) {

	}

	@Override
	public void finish() {
		super.finish();
		// Plays the exit animation that pairs with the enter animation set in onCreate, on every
		// finish path.
		overridePendingTransition(R.anim.anim_no_change, R.anim.anim_exit);
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
		// Clearing focus also removes the caret from the name field.
		nameView.clearFocus();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// take photo from camera
		if (requestCode == START_CAMERA_REQUEST_CODE) {
			// resultCode is not checked; a temp file that exists and is non-empty is enough to
			// start cropping.
			if (PaintFiles.getAvatarTempFile().exists() && PaintFiles.getAvatarTempFile().length() > 0) {
				Intent cropIntent = new Intent(this, PhotoCropActivity.class);
				cropIntent.putExtra("photo_from_camera", true);
				cropIntent.putExtra("source_from_profile", true);
				ActivityUtils.startActivityForResult(this, cropIntent, START_CROP_REQUEST_CODE);
			}

		} else if (requestCode == START_ALBUM_REQUEST_CODE) {
			// choose a photo from album
			if (data != null && data.getData() != null) {
				Intent cropIntent = new Intent(this, PhotoCropActivity.class);
				cropIntent.putExtra("photo_from_camera", false);
				cropIntent.putExtra("source_from_profile", true);
				cropIntent.setData(data.getData());
				ActivityUtils.startActivityForResult(this, cropIntent, START_CROP_REQUEST_CODE);
			}
		} else if (requestCode == START_CROP_REQUEST_CODE && resultCode == RESULT_OK) {
			// Only a RESULT_OK crop reaches here. The file at the returned path is previewed but
			// not moved until save.
			String storedPath = data.getStringExtra("result_key_photo_path");
			newAvatarFile = new File(storedPath);
			noMemoryLocalRequest.load(newAvatarFile).into(new CustomTarget<Bitmap>() {
				@Override
				public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
					avatarView.setImageBitmap(resource);
				}

				@Override
				public void onLoadCleared(@Nullable Drawable placeholder) {
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
	}

	private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		// Starts at 0 so the first layout pass always applies margins; later passes apply them
		// only when the state flips.
		private int lastLayoutState = 0; // 1: visible frame shrunk, 2: visible frame nearly full height
		private final Rect visibleFrame = new Rect();

		@Override
		public void onGlobalLayout() {
			getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
			final int visibleBottom = visibleFrame.bottom;

			final int rootHeight = UiUtils.getScreenHeight(UserProfileActivity.this);
			final int statusBarHeight = UiUtils.getStatusBarHeight(UserProfileActivity.this);
			final int actionBarHeight = getResources().getDimensionPixelOffset(R.dimen.action_bar_height);
			final int avatarHeight = avatarLayout.getHeight();
			final int nameLayoutHeight = nameLayout.getHeight();
			final int saveActionHeight = saveAction.getHeight();
			// Example: screen 2000 px, action bar 150, avatar 400, name row 150 and save 100 give
			// freeHeight 1200. The full-height margins are then 120 on top, 150 in the middle and
			// 720 below, which is 33 of 40 parts.
			final int freeHeight = rootHeight - actionBarHeight - avatarHeight - nameLayoutHeight - saveActionHeight;
			final int defaultPaddingTop = freeHeight * 4 / 40;
			final int defaultPaddingMiddle = freeHeight * 5 / 40;
			final int defaultPaddingDown = freeHeight * 24 / 40;

			// Full means less than 100 dp of the screen lies below the bottom of the visible
			// frame.
			final boolean isFull = rootHeight - visibleBottom < UiUtils.dpToPx(100.0F);

			if (isFull) {
				// Returning when the state is unchanged matters because setLayoutParams requests a
				// new layout, which fires this listener again; without the check the margins would
				// be reset on every pass.
				if (lastLayoutState == 2) {
					return;
				}
				lastLayoutState = 2;

				((ViewGroup.MarginLayoutParams)avatarLayout.getLayoutParams()).topMargin = defaultPaddingTop;
				avatarLayout.setLayoutParams(avatarLayout.getLayoutParams());

				((ViewGroup.MarginLayoutParams)nameLayout.getLayoutParams()).topMargin = defaultPaddingMiddle;
				nameLayout.setLayoutParams(nameLayout.getLayoutParams());

				((ViewGroup.MarginLayoutParams)saveAction.getLayoutParams()).topMargin = defaultPaddingDown;
				saveAction.setLayoutParams(saveAction.getLayoutParams());

			} else {
				if (lastLayoutState == 1) {
					return;
				}
				lastLayoutState = 1;

				// Shrunk state: if the default margins, the content and a 30 dp gap fit above
				// visibleBottom minus the status bar, save takes the rest. With the numbers above,
				// visibleBottom 1300, status bar 60 and a 90 px gap: 1160 < 1240, so save's margin
				// is 1240 − 1070 = 170.
				int occupyHeight = actionBarHeight + defaultPaddingTop + avatarHeight + defaultPaddingMiddle + nameLayoutHeight + saveActionHeight;
				int paddingGap = UiUtils.dpToPx(30.0F);
				int totalOccupyHeight = occupyHeight + paddingGap;
				if (totalOccupyHeight < visibleBottom - statusBarHeight) {
					((ViewGroup.MarginLayoutParams)avatarLayout.getLayoutParams()).topMargin = defaultPaddingTop;
					avatarLayout.setLayoutParams(avatarLayout.getLayoutParams());

					((ViewGroup.MarginLayoutParams)nameLayout.getLayoutParams()).topMargin = defaultPaddingMiddle;
					nameLayout.setLayoutParams(nameLayout.getLayoutParams());

					((ViewGroup.MarginLayoutParams)saveAction.getLayoutParams()).topMargin = (visibleBottom - statusBarHeight) - actionBarHeight - defaultPaddingTop - avatarHeight - defaultPaddingMiddle - nameLayoutHeight - saveActionHeight;
					saveAction.setLayoutParams(saveAction.getLayoutParams());

				} else {
					// When the content does not fit, the margins shrink to 7/24 and 8/24 of the
					// space left; here the status bar is not subtracted. Example: visibleBottom
					// 1100 gives freeHeight2 300, top 87, middle 100 and a save margin of 1040 −
					// 987 = 53.
					int freeHeight2 = visibleBottom  - actionBarHeight - avatarHeight - nameLayoutHeight - saveActionHeight;
					int paddingTop2 = freeHeight2 * 7 / 24;
					int paddingMiddle2 = freeHeight2 * 8 / 24;
					((ViewGroup.MarginLayoutParams)avatarLayout.getLayoutParams()).topMargin = paddingTop2;
					avatarLayout.setLayoutParams(avatarLayout.getLayoutParams());

					((ViewGroup.MarginLayoutParams)nameLayout.getLayoutParams()).topMargin = paddingMiddle2;
					nameLayout.setLayoutParams(nameLayout.getLayoutParams());

					((ViewGroup.MarginLayoutParams)saveAction.getLayoutParams()).topMargin = (visibleBottom - statusBarHeight) - actionBarHeight - paddingTop2 - avatarHeight - paddingMiddle2 - nameLayoutHeight - saveActionHeight;
					saveAction.setLayoutParams(saveAction.getLayoutParams());
				}
			}
		}
	};
}
