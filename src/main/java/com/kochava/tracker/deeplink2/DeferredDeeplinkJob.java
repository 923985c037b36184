/*
 * Resolves a deferred deeplink once and reports it to a DeeplinkListener on the UI thread. s
 * checks whether the SDK and the Smartlink payload are enabled, arms a timeout task, then runs
 * checkFirstStartup. That method picks the prefetch deeplink, the install attribution's
 * deferred_deeplink, or an empty destination. If attribution has not been retrieved yet, it
 * requests it with this job as the AttributionListener, and onAttributionReceived calls E. Every
 * path ends in finish, which cancels the timer under the lock and drops any completion that comes
 * after f() or timedOut is set.
 */
package com.kochava.tracker.deeplink2;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.kochava.core.e.a.e_2;
import com.kochava.core.n.a.g_2;
import com.kochava.tracker.attribution.AttributionListener;
import com.kochava.tracker.attribution.AttributionResponse;
import com.kochava.tracker.attribution.internal.AttributionData;
import com.kochava.tracker.attribution.internal.AttributionService;
import com.kochava.tracker.controller.SdkConfig;
import com.kochava.tracker.deeplink.DeeplinkDestination;
import com.kochava.tracker.deeplink.DeeplinkListener;
import com.kochava.tracker.deeplink.Destination;
import com.kochava.tracker.config.DeferredPrefetchSettings;
import com.kochava.tracker.log.internal.LogProvider;
import com.kochava.tracker.payload.internal.PayloadType;
import com.kochava.tracker.profile.ProfileProvider;
import com.kochava.tracker.storage.Storage;

@AnyThread
public final class DeferredDeeplinkJob
	extends com.kochava.core.d.a.a
	implements AttributionListener
{
	@NonNull
	private final static com.kochava.core.f.a.a logger = LogProvider.getLog().c("Tracker", "JobProcessDeferredDeeplink");

	@NonNull private final ProfileProvider sdkCore;
	@NonNull private final SdkConfig sdkContext;
	@NonNull private final Storage storage;
	@NonNull private final AttributionService attributionService;
	@NonNull private final DeeplinkListener listener;

	/**
	 * Set from g_2.b() when the timer is armed; finish subtracts it to get the logged duration. It
	 * stays 0 on paths that finish before arming.
	 */
	private long startTime = 0;
	private final long timeoutMillis;
	/**
	 * Non-null only between arming in s and the next finish, which cancels and clears it.
	 */
	@Nullable private com.kochava.core.m.b.b_2 timeoutTask = null;
	/**
	 * Set by the timer task after its own finish call, so finish and onAttributionReceived drop
	 * any completion that arrives later.
	 */
	private transient boolean timedOut = false;

	/**
	 * The only way to build the job, since the constructor is private; it returns the job typed as
	 * b_2.
	 */
	@NonNull
	public static com.kochava.core.d.a.b_2 create(@NonNull final com.kochava.core.d.a.c_2 taskQueue,
		@NonNull final ProfileProvider sdkCore,
		@NonNull final SdkConfig sdkContext,
		@NonNull final Storage storage,
		@NonNull final AttributionService attributionService,
		final long timeoutMillis,
		@NonNull final DeeplinkListener listener)
	{
		return new DeferredDeeplinkJob(taskQueue, sdkCore, sdkContext, storage, attributionService, timeoutMillis, listener);
	}

	private DeferredDeeplinkJob(@NonNull final com.kochava.core.d.a.c_2 taskQueue,
		@NonNull final ProfileProvider sdkCore,
		@NonNull final SdkConfig sdkContext,
		@NonNull final Storage storage,
		@NonNull final AttributionService attributionService,
		final long timeoutMillis,
		@NonNull final DeeplinkListener listener)
	{
		super("JobProcessDeferredDeeplink", sdkContext.getExecutor(), com.kochava.core.m.b.e_2.IO, taskQueue);

		this.sdkCore = sdkCore;
		this.sdkContext = sdkContext;
		this.storage = storage;
		this.attributionService = attributionService;
		this.timeoutMillis = timeoutMillis;
		this.listener = listener;
	}

	@Override
	@WorkerThread
	protected void s()
		throws com.kochava.core.m.a.a.g_2
	{
		logger.a("Started at " + g_2.m(sdkContext.getStartTime()) + " seconds");

		// A disabled SDK and an unsupported Smartlink payload both finish at once with e_2.C() and
		// default "", before any timer or startTime is set.
		if (sdkCore.init().getResponse().getGeneral().isSdkDisabled()) {
			logger.e("SDK disabled, aborting");

			finish(DeeplinkDestination.create(e_2.C(), ""), "ignored because the sdk is disabled");
			return;
		}

		if (!storage.isSupported(PayloadType.Smartlink)) {
			logger.e("Payload disabled, aborting");

			finish(DeeplinkDestination.create(e_2.C(), ""), "ignored because the feature is disabled");
			return;
		}

		// The null check keeps a later run of s from arming a second timer while the first is
		// still pending.
		if (timeoutTask == null) {
			final long requestTimeoutMs = sdkCore.init().getResponse().getDeeplinks().getRequestTimeoutMillis();
			final long connectTimeoutMs = sdkCore.init().getResponse().getDeeplinks().getConnectTimeoutMillis();
			// The job's own timeout and the init response's request and connect timeouts are
			// combined by c_2.c, and that single value is both logged and used to arm the timer.
			final long deferredDeeplinkTimeoutMillis = com.kochava.core.n.a.c_2.c(timeoutMillis, requestTimeoutMs, connectTimeoutMs);

			startTime = g_2.b();

			LogProvider.log(logger, "Processing a deferred deeplink with a timeout of " + g_2.g(deferredDeeplinkTimeoutMillis) + " seconds");

			timeoutTask = sdkContext.getExecutor().g(com.kochava.core.m.b.e_2.IO, com.kochava.core.m.a.a.a.b(new com.kochava.core.m.a.a.c_2() {
				@Override
				public void e() {
					logger.e("Deeplink process timed out, aborting");

					// This finish still notifies the listener because timedOut is false when it
					// runs. Setting timedOut afterwards makes any later attribution result or
					// finish return early.
					finish(DeeplinkDestination.create(e_2.C(), ""), "unavailable because the process request timed out");

					// After the timeout, do not respond with an attributionService response if the request eventually succeeds.
					timedOut = true;
				}
			}));

			timeoutTask.a(deferredDeeplinkTimeoutMillis);
		}

		// Runs on every pass of s, including passes where the timer was armed earlier.
		checkFirstStartup();
	}

	@Override
	protected long x() {
		return 0;
	}

	@Override
	protected boolean B() {
		return sdkCore.init().isReady();
	}

	/**
	 * Checks on first launch the values.
	 */
	private void checkFirstStartup() {
		final boolean isDeferredDeeplinkEnabled = sdkCore.init().getResponse().getDeeplinks().isAllowDeferred();

		// Only first install, not reinstalls, and then only on the first launch.
		if (!sdkCore.getIdentityStore().isFirstLaunch()) {
			finish(DeeplinkDestination.createEmpty(), "ignored because it's not the first launch");
			return;
		}

		// Checked after the first-launch test, so a non-first launch with the feature off logs the
		// first-launch reason.
		if (!isDeferredDeeplinkEnabled) {
			finish(DeeplinkDestination.createEmpty(), "ignored because the deferred feature is disabled");
			return;
		}

		final DeferredPrefetchSettings installDeeplink = sdkCore.init().getResponse().getDeeplinks().getDeferredPrefetch();

		// A matching prefetch result takes priority over install attribution, while a null or
		// non-matching one falls through.
		if (installDeeplink != null && installDeeplink.isMatch()) {
			logger.e("First launch, using init deeplink");

			finish(DeeplinkDestination.create(installDeeplink.getDeeplink(), ""), "from the prefetch service");
			return;
		}

		final AttributionData installAttribution = sdkCore.getProfileState().getInstallAttribution();

		// Already-retrieved attribution is used only for a first install; a reinstall finishes
		// empty. Attribution that has not been retrieved leads to a request.
		if (installAttribution.isRetrieved()) {
			if (installAttribution.isFirstInstall()) {
				logger.e("First launch, using install attribution");

				// If i returns null, DeeplinkDestination.create falls back to e_2.C().
				finish(DeeplinkDestination.create(installAttribution.getRaw().i("deferred_deeplink", true), ""), "from the attribution service");
				return;
			}

			logger.e("First launch, reinstall, not using install attribution");

			finish(DeeplinkDestination.createEmpty(), "ignored because it's not the first install");
			return;
		}

		logger.e("First launch, requesting install attribution");
		requestInstallAttribution();
		// The request is queued before z is called, and the job continues only through
		// onAttributionReceived or the timer.
		z();
	}

	private void requestInstallAttribution() {
		// The Runnable given to b.e passes this job as the listener, so the response comes back
		// through onAttributionReceived.
		b.e(new Runnable() {
			@WorkerThread
			@Override
			public void run() {
				attributionService.requestAttribution(DeferredDeeplinkJob.this);
			}
		});
	}

	/**
	 * Completes the job and notifies the listener of the deeplink destination on the UI thread.
	 *
	 * @param destination An instance of the deferred deeplink.
	 * @param reason The reason logged for the result.
	 */
	private void finish(@NonNull final Destination destination, @NonNull final String reason) {

		// The lock serializes the timer's finish against a finish from s or checkFirstStartup, so
		// only one of them cancels and clears timeoutTask.
		synchronized(this) {

			// Assume a completion removes the timeout task.
			if (timeoutTask != null) {
				timeoutTask.cancel();
				timeoutTask = null;
			}

			// Cancelling comes before this check, so even a dropped completion leaves no pending
			// timer.
			if (f() || timedOut) {
				logger.e("Already completed, aborting");
				return;
			}

			final double processDurationSeconds = g_2.g(g_2.b() - startTime);
			final double processInstantSeconds = g_2.m(sdkContext.getStartTime());

			// An empty destination string is logged as the original destination, and any other
			// string as an enhanced one.
			final boolean isDestinationEmpty = "".equals(destination.getDestination());

			logger.a("Completed processing a deferred deeplink at " + processInstantSeconds + " seconds with a duration of " + processDurationSeconds + " seconds");
			logger.a("Deeplink result was " + (isDestinationEmpty ? "the original" : "an enhanced") + " destination");
			logger.a("Deeplink result was " + reason);

			logger.e("Process deeplink completed, notifying listener");

			if (A()) {
				p(true);
			}
		}

		// Posting happens after the synchronized block ends, and onDeeplink runs on the UI thread
		// as its annotation requires.
		sdkContext.getExecutor().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onDeeplink(destination);
			}
		});
	}

	/**
	 * Resumes the job once the install attribution has been retrieved.
	 *
	 * @param attributionResponse The attribution response.
	 */
	@Override
	public void onAttributionReceived(@NonNull final AttributionResponse attributionResponse) {
		// Uses the same f() and timedOut test as finish, so a late response after a timeout never
		// calls E.
		if (f() || timedOut) {
			logger.e("Already completed, ignoring install attribution response");
			return;
		}

		logger.e("Retrieved install attribution, resuming");

		E();
	}
}
