/*
 * Holds tracking timing settings and the endpoint set used for tracking requests. fromConfig reads
 * seconds-based doubles, the nested urls object (parsed by EndpointConfigImpl) and a raw retry
 * waterfall array; the millisecond getters convert on each call. toJson writes the stored values,
 * not the converted or defaulted ones.
 */
package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.core.util.internal.TimeUtil;

import java.util.ArrayList;
import java.util.List;

@AnyThread
public final class TrackingConfigImpl
	implements TrackingConfig
{
	/**
	 * The number of seconds to wait for tracking.
	 */
	private final double trackingWait;

	/**
	 * The minimum number of seconds between requests.
	 */
	private final double secondsPerRequest;

	/**
	 * Contains endpoints to use for tracking functionality requests.
	 */
	@NonNull
	private final EndpointConfig endpoints;

	/**
	 * An array of fractional second values that will be used to adjust retry delays.
	 */
	@NonNull
	private final JsonArrayApi retryWaterfall;


	// Default

	private TrackingConfigImpl()
	{
		trackingWait = 10.0;
		secondsPerRequest = 0.0;
		endpoints = EndpointConfigImpl.createDefault();
		// An empty waterfall here still yields the four-step default from getRetryWaterfallMillis.
		retryWaterfall = JsonArray.build();
	}

	@NonNull
	private double[] getRetryWaterfallSeconds()
	{
		final List<Double> retryWaterfallList = new ArrayList<>();

		for (int idx = 0; idx < retryWaterfall.length(); idx++) {
			// Entries for which getDouble returns null are skipped rather than ending the loop, so
			// later valid values are still used.
			final Double seconds = retryWaterfall.getDouble(idx, null);
			if (seconds == null) {
				continue;
			}

			retryWaterfallList.add(seconds);
		}

		// Also reached when every entry was skipped, not only when the array is empty.
		if (retryWaterfallList.isEmpty()) {
			// Fall back to the default waterfall when none is configured.
			return new double[] { 7.0d, 30.0d, 300.0d, 1800.0d };
		} else {
			return ObjectUtil.toDoubleArray(retryWaterfallList);
		}
	}

	@NonNull
	public static TrackingConfig createDefault()
	{
		return new TrackingConfigImpl();
	}


	// Config

	@NonNull
	public static TrackingConfig fromConfig(
		@NonNull final JsonObjectApi json)
	{
		final double trackingWait = json.getDouble("tracking_wait", 10.0);
		final double secondsPerRequest = json.getDouble("seconds_per_request", 0.0);
		final EndpointConfig endpoints = EndpointConfigImpl.fromConfig(json.getJsonObject("urls", true));
		// Kept as the raw JSON array; filtering and defaulting happen later in
		// getRetryWaterfallSeconds, so toJson writes back exactly what was configured.
		final JsonArrayApi retryWaterfall = json.getJsonArray("retry_waterfall", true);

		return new TrackingConfigImpl(
			trackingWait,
			secondsPerRequest,
			endpoints,
			retryWaterfall
		);
	}


	// Runtime Config

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi json = JsonObject.build();
		json.setDouble("tracking_wait", trackingWait);
		json.setDouble("seconds_per_request", secondsPerRequest);
		json.setJsonObject("urls", endpoints.toJson());
		json.setJsonArray("retry_waterfall", retryWaterfall);

		return json;
	}

	@Override
	@NonNull
	public EndpointConfig getEndpoints()
	{
		return endpoints;
	}

	@Override
	public long getSecondsPerRequestMillis()
	{
		// Any negative value collapses to -1, so -5.0 seconds returns -1 rather than -5000; zero
		// passes through to the conversion.
		if (secondsPerRequest < 0) {
			return -1;
		}

		return TimeUtil.secondsDecimalToMillis(secondsPerRequest);
	}

	@Override
	@NonNull
	public long[] getRetryWaterfallMillis()
	{
		final double[] retryWaterfallSeconds = getRetryWaterfallSeconds();
		final long[] out = new long[retryWaterfallSeconds.length];
		for (int idx = 0; idx < retryWaterfallSeconds.length; idx++) {
			// Math.round rounds half up, so 1.2345 seconds becomes 1234.5 and then 1235 ms; the
			// default waterfall gives 7000, 30000, 300000 and 1800000.
			out[idx] = Math.round(retryWaterfallSeconds[idx] * 1000.0d);
		}
		return out;
	}

	@Override
	public long getTrackingWaitMillis()
	{
		return TimeUtil.secondsDecimalToMillis(trackingWait);
	}


	// Internal

	private TrackingConfigImpl(
		final double trackingWait,
		final double secondsPerRequest,
		@NonNull final EndpointConfig endpoints,
		@NonNull final JsonArrayApi retryWaterfall)
	{
		this.trackingWait = trackingWait;
		this.secondsPerRequest = secondsPerRequest;
		this.endpoints = endpoints;
		this.retryWaterfall = retryWaterfall;
	}
}
