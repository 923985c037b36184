/*
 * Overrides RequestOptions builder methods only to narrow their return type, so a chain of calls
 * keeps GlideRequestOptions without casts at the call site. Each override delegates to super and
 * casts the result. The casts rely on the superclass returning an instance of this class.
 */
package art.color.planet.paint.app;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions
        extends RequestOptions implements Cloneable {

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideRequestOptions) super.set( option, value );
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions signature(@NonNull Key key) {
        // The signature key becomes part of the cache key, so changing it makes earlier cached
        // results miss.
        return (GlideRequestOptions) super.signature( key );
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        // The multiplier must lie between 0 and 1. For example, 0.5 loads the image at half its
        // target width and height.
        return (GlideRequestOptions) super.sizeMultiplier( sizeMultiplier );
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions skipMemoryCache(boolean skip) {
        // Passing true bypasses only the memory cache. Disk caching is set separately through
        // diskCacheStrategy.
        return (GlideRequestOptions) super.skipMemoryCache( skip );
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        // Replaces any bitmap transformation set earlier instead of adding to it.
        return (GlideRequestOptions) super.transform( transformation );
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions useAnimationPool(boolean isCacheable) {
        return (GlideRequestOptions) super.useAnimationPool( isCacheable );
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> options) {
        // Values set in the given options override matching values already held here.
        return (GlideRequestOptions) super.apply( options );
    }

    @Override
    @NonNull
    public GlideRequestOptions autoClone() {
        // After autoClone, changes to locked options are made on a copy instead of throwing.
        return (GlideRequestOptions) super.autoClone();
    }

    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions decode(@NonNull Class<?> decodeClass) {
        // Restricts decoding to the given resource class.
        return (GlideRequestOptions) super.decode( decodeClass );
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.diskCacheStrategy( diskCacheStrategy );
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.downsample( downsampleStrategy );
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions format(@NonNull DecodeFormat format) {
        return (GlideRequestOptions) super.format( format );
    }

    @Override
    @NonNull
    public GlideRequestOptions lock() {
        // After lock, further changes throw unless autoClone has been applied.
        return (GlideRequestOptions) super.lock();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions optionalCenterCrop() {
        // The optional transformations are skipped for resource types they cannot handle instead
        // of failing the load.
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions) super.optionalCircleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions override(int overrideWidth, int overrideHeight) {
        // Loads at these exact pixel dimensions instead of the target view's size.
        return (GlideRequestOptions) super.override( overrideWidth, overrideHeight );
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions placeholder(@DrawableRes int imageRes) {
        // The drawable resource is shown while the real image loads.
        return (GlideRequestOptions) super.placeholder( imageRes );
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority( priority );
    }
}
