package com.kochava.tracker.deeplink2;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.e.a.f_2;

/**
 * Implemented by types that can be turned into an f_2, such as InstallAttribution.
 */
@AnyThread
public interface DataObject
{
	/**
	 * Returns the object as a data object.
	 * @return An instance of f_2.
	 */
	@NonNull
	f_2 toData();
}
