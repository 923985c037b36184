package com.kochava.tracker.storage;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.tracker.payload.internal.PayloadType;

import java.util.List;

/**
 * The storage interface.
 */
@AnyThread
public interface Storage extends StorageCore
{
	/**
	 * Sets the enabled state of the storage.
	 *
	 * @param value True to enable, otherwise false.
	 */
	void setEnabled(boolean value);

	/**
	 * Returns a view to the current payload session.
	 *
	 * @return An instance of StorageSession
	 */
	@NonNull
	StorageSession getSession();

	/**
	 * Adds the provided collection of payloads.
	 *
	 * @param payloads A collection of payloads.
	 */
	void addPayloads(@NonNull List<PayloadType> payloads);

	/**
	 * Deletes a list of ids from storage.
	 *
	 * @param ids The collection of ids to delete.
	 */
	void deleteIds(@NonNull List<String> ids);

	/**
	 * Removes a list of payloads from storage.
	 *
	 * @param payloads The collection of payloads to remove.
	 */
	void removePayloads(@NonNull List<PayloadType> payloads);

	/**
	 * Removes the provided keys.
	 *
	 * @param keys A collection of keys to remove.
	 */
	void removeKeys(@NonNull List<String> keys);

	/**
	 * Adds the provided ids.
	 *
	 * @param ids A collection of ids to add.
	 */
	void addIds(@NonNull List<String> ids);

	/**
	 * Adds the provided keys.
	 *
	 * @param keys A collection of keys.
	 */
	void addKeys(@NonNull List<String> keys);

	/**
	 * Marks the provided list of ids as sent.
	 *
	 * @param ids A collection of ids to mark.
	 */
	void markSent(@NonNull List<String> ids);

	/**
	 * Returns a view for read access to the store.
	 *
	 * @return An instance of StorageReader
	 */
	@NonNull
	StorageReader getReader();
}
