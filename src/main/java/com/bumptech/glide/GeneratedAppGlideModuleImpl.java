package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

import art.color.planet.paint.app.AppRequestManager;

/**
 * Written by hand in place of the class Glide's annotation processor generates for an app that has
 * its own request API (art.color.planet.paint.app.AppRequestManager and the classes around it are
 * that generated API). Glide looks this class up by name when it starts, and builds every request
 * manager through the factory below, so Glide.with(..) returns an AppRequestManager, as the casts
 * in GlideHelper expect.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return AppRequestManager::new;
    }
}
