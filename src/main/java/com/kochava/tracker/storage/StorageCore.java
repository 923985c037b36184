package com.kochava.tracker.storage;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.e.a.f_2;
import com.kochava.tracker.payload.internal.PayloadType;
import com.kochava.tracker.payload.internal.StartupParams;

/**
 * These are the checks a storage uses to decide what it accepts: whether a key is known or already
 * held, whether a payload type is supported, and whether a key is allowed for that type. start
 * must run on a worker thread and takes the startup parameters, the fresh-install flag and two f_2
 * values.
 */
@AnyThread
public interface StorageCore
{
	/**
	 * Starts the storage instance.
	 *
	 * @param context The current context.
	 * @param startJob The startup parameters.
	 * @param isStorageFreshInstall True if storage was freshly created. False if storage existed.
	 * @param storageConfiguration The storage configuration.
	 * @param storageState The storage state.
	 */
	@WorkerThread
	void start(@NonNull Context context, @NonNull StartupParams startJob, boolean isStorageFreshInstall, @NonNull f_2 storageConfiguration, @NonNull f_2 storageState);

	/**
	 * Used to determine if the key is known or not.
	 *
	 * @param key The key to identify.
	 * @return True if the key is known, otherwise false.
	 */
	boolean isKnown(@NonNull String key);

	/**
	 * Determines if the payload type is supported or not.
	 *
	 * @param payloadType The payload type.
	 * @return True if supported, otherwise false.
	 */
	boolean isSupported(@NonNull PayloadType payloadType);

	/**
	 * Determines if the key is allowed for the payload type or not.
	 *
	 * @param payloadType The payload type.
	 * @param key The key to identify.
	 * @return True if allowed, otherwise false.
	 */
	boolean isAllowed(@NonNull PayloadType payloadType, @NonNull String key);

	/**
	 * Does the current storage have an entry for the specified key.
	 *
	 * @param key The key to look for.
	 * @return True if found, otherwise false.
	 */
	boolean hasKey(@NonNull String key);
}
