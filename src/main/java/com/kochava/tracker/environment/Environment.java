/*
 * Describes a runtime environment through three status checks and a JSON payload.
 */
package com.kochava.tracker.environment;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public interface Environment
{
	boolean isActive();
	
	boolean isSupported();
	
	boolean isConfigured();
	
	@NonNull
	JsonObjectApi getPayload();
}
