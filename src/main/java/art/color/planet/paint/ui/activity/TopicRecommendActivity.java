/*
 * Shows one recommended painting taken from a list in the launching Intent: its title, progress,
 * result count and thumbnail. onCreate reads the extra through initData and finishes at once if no
 * item was found. Only then does it bind the views, so initView and loadImage can rely on
 * paintWorkItem being non-null. The start button opens PaintActivity for that item and closes this
 * screen. The back button only closes it.
 */
package art.color.planet.paint.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.app.GlideHelper;
import art.color.planet.paint.app.AppRequestManager;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.ui.BaseActivity;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.utils.ActivityUtils;
import art.color.planet.paint.utils.UiUtils;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;

public class TopicRecommendActivity extends BaseActivity {
	/**
	 * Intent key for an ArrayList of PaintWorkItem; only its first element is shown.
	 */
	public static final String INTENT_KEY_PAINT_DATA_LIST = "paint_data_list";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_topic_recommend);
		initData();
		// A missing, empty or wrongly typed extra leaves paintWorkItem null, so the screen closes
		// before any view is bound.
		if (paintWorkItem == null) {
			finish();
			return;
		}
		initView();
	}

	private void initData() {
		//noinspection unchecked
		ArrayList<PaintWorkItem> list = null;
		// Any exception from reading or casting the extra is swallowed, leaving list null.
		try {
			list = (ArrayList<PaintWorkItem>)getIntent().getSerializableExtra(INTENT_KEY_PAINT_DATA_LIST);
		} catch (Exception ignore) {
		}
		if (list != null && list.size() > 0) {
			paintWorkItem = list.get(0);
		}
	}

	private AppCompatTextView nameTextView;
	private AppCompatImageView imageView;
	private FrameLayout progressLayout;
	private AppCompatTextView progressTextView;
	private AppCompatTextView indexTextView;
	private AppCompatTextView startTextView;
	private AppCompatTextView backTextView;
	private PaintWorkItem paintWorkItem;

	private void initView() {
		nameTextView = findViewById(R.id.name);
		imageView = findViewById(R.id.image);
		progressLayout = findViewById(R.id.progress_layout);
		progressTextView = findViewById(R.id.progress_text_view);
		indexTextView = findViewById(R.id.index);
		startTextView = findViewById(R.id.start);
		backTextView = findViewById(R.id.back);

		nameTextView.setText(paintWorkItem.getTitle());
		String progressStr = paintWorkItem.getProgressText();
		// The progress row is shown only for an item that has non-empty progress text and is not
		// completed; a completed item hides it even when it has progress text.
		progressLayout.setVisibility(!TextUtils.isEmpty(progressStr) && !paintWorkItem.isCompleted() ? View.VISIBLE : View.GONE);
		progressTextView.setText(progressStr);
		// The count label is the result title followed by " PICS".
		indexTextView.setText(paintWorkItem.getResultTitle() + " PICS");
		startTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TopicRecommendActivity.this, PaintActivity.class);
				// The item is passed under "data_item" with "from_topic" as its source; this
				// screen then finishes, leaving PaintActivity in its place.
				intent.putExtra("data_item", paintWorkItem);
				intent.putExtra("source", "from_topic");
				ActivityUtils.startActivity(TopicRecommendActivity.this, intent);
				finish();
			}
		});

		backTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loadImage();
	}

	private void loadImage() {
		AppRequestManager requestManager = GlideHelper.withFragmentActivity(this);

		// Stays null when the item has no thumb URL.
		RequestBuilder<Drawable> sketchRequestBuilder = null;
		if (!TextUtils.isEmpty(paintWorkItem.getThumbUrl())) {
			sketchRequestBuilder = requestManager.asDrawable().load(UiUtils.appendImageWidth(paintWorkItem.getThumbUrl()));
		}

		// Sets the loaded drawable directly on the image view; onLoadCleared leaves the last image
		// in place.
		CustomTarget<Drawable> itemTarget = new CustomTarget<Drawable>() {
			@Override
			public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
				imageView.setImageDrawable(resource);
			}

			@Override
			public void onLoadCleared(@Nullable Drawable placeholder) {
			}
		};

		File thumbFile = PaintFiles.getThumbnailFile(paintWorkItem.getItemId());
		// A thumbnail file saved on disk is preferred. The remote URL request (which may be null)
		// is passed to error(). Without the file, only the URL request targets itemTarget. With
		// neither, the image view keeps its layout default.
		if (thumbFile.exists()) {
			// The local file skips both disk and memory caches, so a thumbnail rewritten at the
			// same path is decoded fresh on each load.
			requestManager.asDrawable().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).load(thumbFile).error(sketchRequestBuilder).into(itemTarget);

		} else {
			if (sketchRequestBuilder != null) {
				sketchRequestBuilder.into(itemTarget);
			}
		}
	}
}
