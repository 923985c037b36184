/*
 * Resolves a deeplink path into a destination through a network request and hands that destination
 * to a listener on the UI thread. It runs as a persistent job on the IO queue. execute returns an
 * empty destination built from the path when the SDK state is disabled or the Smartlink payload
 * type is off. Otherwise it arms a clamped timeout task once, may persist install attribution, and
 * sends the smartlink request, whose response can also enqueue a click payload. Every outcome goes
 * through complete, which uses the timedOut and delivered flags under a lock so the listener is
 * notified at most once.
 */
package com.kochava.tracker.deeplink2;

import android.net.Uri;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.kochava.core.job.internal.Job;
import com.kochava.core.job.internal.JobApi;
import com.kochava.core.job.internal.JobListener;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.log.internal.Logger;
import com.kochava.core.network.internal.NetworkResponseApi;
import com.kochava.core.task.action.internal.TaskAction;
import com.kochava.core.task.action.internal.TaskActionListener;
import com.kochava.core.task.action.internal.TaskFailedException;
import com.kochava.core.task.internal.TaskApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.util.internal.MathUtil;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.core.util.internal.TextUtil;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.tracker.controller.SdkConfig;
import com.kochava.tracker.deeplink.DeeplinkDestination;
import com.kochava.tracker.deeplink.DeeplinkListener;
import com.kochava.tracker.deeplink.Destination;
import com.kochava.tracker.log.internal.LogProvider;
import com.kochava.tracker.payload.internal.PayloadType;
import com.kochava.tracker.payload.internal.QueueItem;
import com.kochava.tracker.payload.internal.QueueItemFactory;
import com.kochava.tracker.profile.ProfileProvider;
import com.kochava.tracker.storage.Storage;

@AnyThread
public final class ProcessStandardDeeplinkJob
		extends Job
{
	@NonNull
	private static final Logger logger = LogProvider.getLogFactory().createLogger( "Tracker", "JobProcessStandardDeeplink" );
	
	
	
	// Initialization
	
	@NonNull
	private final ProfileProvider sdkContext;
	
	@NonNull
	private final SdkConfig runtime;
	
	@NonNull
	private final Storage featureManager;
	
	@NonNull
	private final String path;
	
	/**
	 * The requested timeout; execute clamps it to the server's minimum and maximum before arming
	 * the timer.
	 */
	private final long timeoutMillis;
	
	@NonNull
	private final DeeplinkListener listener;
	
	
	/**
	 * Taken at construction, so the install attribution timestamp reflects when the job was
	 * created rather than when it ran.
	 */
	private final long createdAtMillis = TimeUtil.currentTimeMillis();
	
	/**
	 * Set when the timeout is armed and used for the duration logged in complete; it stays 0 on
	 * the early disabled paths.
	 */
	private long processStartMillis = 0L;
	
	/**
	 * Null until the first execute arms it, and reset to null by complete after cancelling.
	 */
	@Nullable
	private TaskApi timeoutTask = null;
	
	/**
	 * Volatile because the timeout task writes it on another task while requestSmartlink reads it
	 * after the blocking send.
	 */
	private transient volatile boolean timedOut = false;
	
	/**
	 * Guarded by this object's lock; once true, later complete calls return without notifying.
	 */
	private boolean delivered = false;
	
	
	@NonNull
	public static JobApi create( @NonNull final JobListener actionContext,
								 @NonNull final ProfileProvider sdkContext,
								 @NonNull final SdkConfig runtime,
								 @NonNull final Storage featureManager,
								 @NonNull final String path,
								 final long timeoutMillis,
								 @NonNull final DeeplinkListener listener )
	{
		return new ProcessStandardDeeplinkJob( actionContext, sdkContext, runtime, featureManager, path, timeoutMillis, listener );
	}
	
	private ProcessStandardDeeplinkJob( @NonNull final JobListener actionContext,
										@NonNull final ProfileProvider sdkContext,
										@NonNull final SdkConfig runtime,
										@NonNull final Storage featureManager,
										@NonNull final String path,
										final long timeoutMillis,
										@NonNull final DeeplinkListener listener )
	{
		// Runs on the IO queue of the shared executor, reporting job events to the given listener.
		super( "JobProcessStandardDeeplink", runtime.getExecutor(), TaskQueue.IO, actionContext );
		this.sdkContext = sdkContext;
		this.runtime = runtime;
		this.featureManager = featureManager;
		this.path = path;
		this.timeoutMillis = timeoutMillis;
		this.listener = listener;
	}
	
	
	
	// Job
	
	@WorkerThread
	@Override
	protected void execute() throws TaskFailedException
	{
		logger.trace( "Started at " + TimeUtil.secondsDecimalSince( runtime.getStartTime() ) + " seconds" );
		
		// Both early exits still notify the listener, with an empty destination that keeps the
		// original path.
		if ( sdkContext.init().getResponse().getSdkState().isDisabled() )
		{
			logger.debug( "SDK disabled, aborting" );
			complete( DeeplinkDestination.create( JsonObject.build(), path ), "ignored because the sdk is disabled" );
			return;
		}
		
		if ( !featureManager.isEnabled( PayloadType.Smartlink ) )
		{
			logger.debug( "Payload disabled, aborting" );
			complete( DeeplinkDestination.create( JsonObject.build(), path ), "ignored because the feature is disabled" );
			return;
		}
		
		// Arms the timer only once, so a repeated execute of the same job does not start a second
		// countdown.
		if ( timeoutTask == null )
		{
			final long minimumTaskTimeMillis = sdkContext.init().getResponse().getTimeouts().getMinMillis();
			final long maximumTaskTimeMillis = sdkContext.init().getResponse().getTimeouts().getMaxMillis();
			// Example: a requested 500 ms with server bounds of 1000 and 30000 ms gives 1000 ms.
			final long taskTimeoutMillis = MathUtil.clamp( timeoutMillis, minimumTaskTimeMillis, maximumTaskTimeMillis );
			
			processStartMillis = TimeUtil.currentTimeMillis();
			LogProvider.log( logger, "Processing a standard deeplink with a timeout of " + TimeUtil.millisToSecondsDecimal( taskTimeoutMillis ) + " seconds" );
			
			timeoutTask = runtime.getExecutor().buildTask( TaskQueue.IO,
														   TaskAction.build( new TaskActionListener()
														   {
															   @Override
															   public void onTaskDoAction()
															   {
																   logger.debug( "Deeplink process timed out, aborting" );
																   complete( DeeplinkDestination.create( JsonObject.build(), path ), "unavailable because the process request timed out" );
																   // The flag is set after complete, so complete sees
																   // it still false and delivers the empty destination;
																   // afterwards it sends a late network result down the
																   // failure branch, where complete drops it.
																   timedOut = true;
															   }
														   } ) );
			timeoutTask.startDelayed( taskTimeoutMillis );
		}
		
		// Attribution is stored before the request so it is saved even when the request fails or
		// times out.
		persistInstantAppDeeplink();
		requestSmartlink();
	}
	
	@Override
	protected long getDelayMillis()
	{
		return 0;
	}
	
	@Override
	protected boolean isPersistent()
	{
		return true;
	}
	
	
	
	private void persistInstantAppDeeplink()
	{
		// Runs only when a device id override and limited tracking are both active.
		if ( !runtime.hasDeviceIdOverride() || !runtime.isLimitedTracking() ) { return; }
		
		// Prefers the stored identity key, falls back to the configured device id, and uses an
		// empty string when both are missing.
		final String installTokenClickUrl = ObjectUtil.optString( ObjectUtil.coalesce( sdkContext.getIdentityStore().getIdentityKey(), runtime.getDeviceId() ), "" );
		
		final DataObject installAttribution = InstallAttribution.create( installTokenClickUrl, path, TimeUtil.millisToSeconds( createdAtMillis ) );
		
		sdkContext.getProfileState().setInstallAttribution( installAttribution );
		
		featureManager.getSession().storeAttribution( installAttribution );
		
		runtime.getSessionState().save();
		
		logger.debug( "Persisted instant app deeplink" );
	}
	
	@WorkerThread
	private void requestSmartlink() throws TaskFailedException
	{
		logger.debug( "Has path, querying deeplinks API" );
		
		final QueueItem queueItem = QueueItemFactory.create( PayloadType.Smartlink,
															 runtime.getStartTime(),
															 sdkContext.getIdentityStore().getProfileId(),
															 System.currentTimeMillis(),
															 buildSmartlinkUri() );
		
		// The request URL comes from the init response and the attempt count from the job, and the
		// call blocks this worker until a response arrives.
		final NetworkResponseApi result = queueItem.send( runtime.getContext(), getAttemptCount(), sdkContext.init().getResponse().getRequestConfig().getUrl() );
		
		// Verify task state
		verifyState();
		
		// A successful response that arrives after the timeout is discarded the same way as a
		// failure.
		if ( result.isSuccess() && !timedOut )
		{
			final JsonObjectApi responsePayload = result.getData().asJsonObject();
			
			final String instantAppDeepLink = extractClickUrl( responsePayload.getJsonObject( "instant_app_app_link", true ) );
			final String appDeepLink = extractClickUrl( responsePayload.getJsonObject( "app_link", true ) );
			
			// The instant app link wins only under override plus limited tracking and when it is
			// non-blank; otherwise the app link is queued, and an empty one is skipped in
			// queueClickUrl.
			if ( runtime.hasDeviceIdOverride() && runtime.isLimitedTracking() && !TextUtil.isNullOrBlank( instantAppDeepLink ) )
			{
				queueClickUrl( instantAppDeepLink );
			}
			else
			{
				queueClickUrl( appDeepLink );
			}
			
			final Destination standardDestination = DeeplinkDestination.create( responsePayload.getJsonObject( "deeplink", true ), path );
			complete( standardDestination, "from the smartlink service" );
		}
		else
		{
			logger.debug( "Process deeplink network request failed or timed out, not retrying" );
			complete( DeeplinkDestination.create( JsonObject.build(), path ), "unavailable because the network request failed" );
		}
	}
	
	// Reads the click url of a link object, empty when it has none.
	@NonNull
	private String extractClickUrl( @NonNull final JsonObjectApi payload )
	{
		return payload.getString( "click_url", "" );
	}
	
	private void queueClickUrl( @NonNull final String clickUrl )
	{
		logger.debug( "Queuing the click url" );
		
		// Nothing is enqueued for an empty URL, which is the case when the response link object
		// has no click_url.
		if ( clickUrl.isEmpty() )
		{
			logger.debug( "No click url, skipping" );
			return;
		}
		
		// Fills {device_id} with the identity token, or the device id when the token is missing,
		// and {type} with a fixed literal; a string that does not parse as a URI becomes
		// Uri.EMPTY.
		final Uri clickUri = ObjectUtil.optUri( clickUrl.replace( "{device_id}",
																   ObjectUtil.coalesce( sdkContext.getIdentityStore().getIdentityToken(),
																						sdkContext.getIdentityStore().getDeviceId() ) )
												 .replace( "{type}", "kochava_device_id" ),
												 Uri.EMPTY );
		
		final QueueItem clickPayload = QueueItemFactory.create( PayloadType.Click,
																runtime.getStartTime(),
																sdkContext.getIdentityStore().getProfileId(),
																TimeUtil.currentTimeMillis(),
																clickUri );
		
		sdkContext.getClicksQueue().enqueue( clickPayload );
	}
	
	/**
	 * Cancels the timeout first, even when called from the timeout task itself, so no later timer
	 * fires.
	 */
	private void complete( @NonNull final Destination destination, @NonNull final String destinationReport )
	{
		synchronized ( this )
		{
			if ( timeoutTask != null )
			{
				timeoutTask.cancel();
				timeoutTask = null;
			}
			
			if ( isCompleted() || timedOut || delivered )
			{
				logger.debug( "Already completed, aborting" );
				return;
			}
			delivered = true;
			
			final double duration = TimeUtil.millisToSecondsDecimal( TimeUtil.currentTimeMillis() - processStartMillis );
			final double completeTimeSeconds = TimeUtil.secondsDecimalSince( runtime.getStartTime() );
			// Equal strings mean the service returned no different destination, and the trace then
			// reports it as the original.
			final boolean isOriginalDeeplink = path.equals( destination.getDestination() );
			
			logger.trace( "Completed processing a standard deeplink at " + completeTimeSeconds + " seconds" +
								  " with a duration of " + duration + " seconds" );
			
			logger.trace( "Deeplink result was " + ( isOriginalDeeplink ? "the original" : "an enhanced" ) + " destination" );
			logger.trace( "Deeplink result was " + destinationReport );
			
			logger.debug( "Process deeplink completed, notifying listener" );
		}
		
		// The listener runs outside the lock on the UI thread, so a slow listener does not hold
		// the lock.
		runtime.getExecutor().runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				listener.onDeeplink( destination );
			}
		} );
	}
	
	@NonNull
	private Uri buildSmartlinkUri()
	{
		// The path travels as an encoded query parameter, for example "/promo" becomes
		// path=%2Fpromo.
		return PayloadType.Smartlink.getBaseUri()
									.buildUpon()
									.appendQueryParameter( "path", path )
									.build();
	}
}
