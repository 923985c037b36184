/*
 * Banner view whose click handling reports a banner premium click. The override wraps any listener
 * so that each click first logs an analytics event and sends a local broadcast, then forwards to
 * that listener.
 */
package art.color.planet.paint.ui.view;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvara.app.analytics.Analytics;

public class CustomBannerAdView extends FrameLayout {
    @Override
    public void setOnClickListener(@Nullable final OnClickListener listener) {
        // The broadcast carries the position "banner" under buy_remove_ads_position. A null
        // listener still gets the logging and the broadcast.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("premium_click", "entrance", "banner");
                Intent intent = new Intent("buy_remove_ads");
                intent.putExtra("buy_remove_ads_position", "banner");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    protected CustomBannerAdView() {
        super(null);
    }
}
