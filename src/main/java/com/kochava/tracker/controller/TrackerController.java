/*
 * Coordinates the tracker's jobs. The constructor builds the storage, profile, attribute and
 * module providers and a fixed set of jobs. start() asks the profile to load, passing the
 * controller. launch() merges bound session settings into the profile, copies profile and remote
 * settings into session storage, registers listeners and starts the start job. onJobFinished then
 * drives a chain: start, init, then identity, attribution and link together, then send-install,
 * update-install, consent and finally a session restart. Caller requests such as events, deeplinks
 * and attribution lookups wait in per-kind queues where only the head job runs, and each success
 * removes the head and starts the next.
 */
package com.kochava.tracker.controller;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.kochava.core.activity.internal.ActivityMonitor;
import com.kochava.core.activity.internal.ActivityMonitorApi;
import com.kochava.core.activity.internal.ActivityMonitorListener;
import com.kochava.core.job.internal.Job;
import com.kochava.core.job.internal.JobCompletedListener;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.privacy.internal.PrivacyChangedListener;
import com.kochava.core.profile.internal.ProfileLoadedListener;
import com.kochava.core.scheduler.internal.TaskManager;
import com.kochava.core.scheduler.internal.TaskManagerApi;
import com.kochava.core.storage.queue.internal.StorageQueueChangedAction;
import com.kochava.core.task.executor.internal.TaskExecutorApi;
import com.kochava.core.task.executor.internal.UncaughtExceptionListener;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.tracker.attribution.AttributionListener;
import com.kochava.tracker.attribution.internal.InstallAttribution;
import com.kochava.tracker.attribution.internal.RetrieveInstallAttributionJob;
import com.kochava.tracker.config.internal.InitJob;
import com.kochava.tracker.config.RemoteSettings;
import com.kochava.tracker.deeplink.DeeplinkListener;
import com.kochava.tracker.deeplink2.DeferredDeeplinkJob;
import com.kochava.tracker.deeplink2.ProcessStandardDeeplinkJob;
import com.kochava.tracker.identity.internal.IdentityJob;
import com.kochava.tracker.install.internal.SendInstallJob;
import com.kochava.tracker.install.internal.UpdateIdentityLinkJob;
import com.kochava.tracker.install.internal.UpdateInstallJob;
import com.kochava.tracker.link.internal.LinkJob;
import com.kochava.tracker.log.internal.LogProvider;
import com.kochava.tracker.lookup.internal.AttributionJob;
import com.kochava.tracker.modules.consent.internal.ConsentJob;
import com.kochava.tracker.modules.events.internal.EventJob;
import com.kochava.tracker.modules.registry.ModuleRegistry;
import com.kochava.tracker.modules.registry.ModuleRegistryApi;
import com.kochava.tracker.payload.internal.EventQueue;
import com.kochava.tracker.payload.internal.PayloadQueueChangedListener;
import com.kochava.tracker.payload.internal.PayloadType;
import com.kochava.tracker.payload.internal.SessionJob;
import com.kochava.tracker.privacy.internal.Attribute;
import com.kochava.tracker.privacy.internal.Attributes;
import com.kochava.tracker.privacy.internal.AttributesApi;
import com.kochava.tracker.privacy.internal.AttributesChangedListener;
import com.kochava.tracker.privacy.internal.ConsentStatus;
import com.kochava.tracker.profile.ProfileProvider;
import com.kochava.tracker.profile.ProfileTracker;
import com.kochava.tracker.startup.internal.StartupTask;
import com.kochava.tracker.startup.internal.StartupTaskApi;
import com.kochava.tracker.storage.internal.SessionStorage;
import com.kochava.tracker.storage.Storage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements many listener interfaces so that one object receives profile, job, queue, privacy,
 * consent, enabled-state and attribute callbacks. Each fixed job and each queued job is built with
 * this controller as its first argument.
 */
@SuppressWarnings("AnalysisIncomplete")
@AnyThread
public final class TrackerController
		implements TrackerApi,
		           ProfileLoadedListener,
		           JobCompletedListener,
		           UncaughtExceptionListener,
		           ActivityMonitorListener,
		           PayloadQueueChangedListener,
		           TrackerEvents,
		           ConsentListener,
		           SdkEnabledListener,
		           PrivacyChangedListener,
		           SessionStateListener,
		           AttributesChangedListener
{
	@NonNull
	private static final ClassLoggerApi logger = LogProvider.getInstance().buildClassLogger("Tracker", "Controller");

	/**
	 * Launch configuration; it is also the source of the shared SessionState that applySettings
	 * locks and subscribes to.
	 */
	@NonNull
	private final SdkConfig params;

	/**
	 * Passed to the send-install and session jobs; updateInstallState replaces its settings from
	 * the remote networking task settings.
	 */
	@NonNull
	@VisibleForTesting
	final TaskManagerApi taskManager;

	/**
	 * Session data handed to most jobs. The constructor seeds it with ids and versions, and
	 * updateInstallState refreshes it from the profile and remote settings.
	 */
	@NonNull
	@VisibleForTesting
	final Storage sessionStorage;

	@NonNull
	@VisibleForTesting
	final ActivityMonitorApi lifecycle;

	/**
	 * Persisted profile; startNextJob and restartSession do nothing until it reports loaded.
	 */
	@NonNull
	@VisibleForTesting
	final ProfileProvider state;

	@NonNull
	@VisibleForTesting
	final StartupTaskApi startupTask;

	/**
	 * Privacy attribute model. Its remote attributes and the _alat, _dlat and _gdpr conditions
	 * decide the denied ids and payloads pushed into session storage and the limited flag.
	 */
	@NonNull
	@VisibleForTesting
	final AttributesApi attributes;

	@NonNull
	@VisibleForTesting
	final ModuleRegistryApi modules;

	/**
	 * Attribution lookup requests. Like the other deques, only the head job is ever started, and
	 * onJobFinished removes it after it succeeds, so requests of one kind run one at a time in
	 * arrival order.
	 */
	@NonNull
	@VisibleForTesting
	final ArrayDeque<Job> installQueue = new ArrayDeque<>();

	@NonNull
	@VisibleForTesting
	final ArrayDeque<Job> standardDeeplinkQueue = new ArrayDeque<>();

	@NonNull
	@VisibleForTesting
	final ArrayDeque<Job> deferredDeeplinkQueue = new ArrayDeque<>();

	@NonNull
	@VisibleForTesting
	final ArrayDeque<Job> eventQueue = new ArrayDeque<>();

	@NonNull
	@VisibleForTesting
	final ArrayDeque<Job> pushQueue = new ArrayDeque<>();

	/**
	 * Update-install jobs come from app limit ad tracking changes at launch and from onSdkEnabled.
	 * retryJob is also an UpdateInstallJob, but onJobFinished matches it earlier, so its finish
	 * never polls this queue.
	 */
	@NonNull
	@VisibleForTesting
	final ArrayDeque<Job> updateQueue = new ArrayDeque<>();

	/**
	 * Filled by applySettings with one job per changed identity link.
	 */
	@NonNull
	@VisibleForTesting
	final ArrayDeque<Job> identityLinkQueue = new ArrayDeque<>();

	/**
	 * First link of the job chain. launch, setSessionEnabled(true) and onPrivacyUpdated (when not
	 * limited) start it, and its success starts the queues and the init job.
	 */
	@NonNull
	@VisibleForTesting
	final Job startJob;

	/**
	 * Built by InitJob. Its success refreshes install state and fans out to the identity,
	 * attribution and link jobs; restartSession requires it to be completed and may rerun it
	 * through startInstall.
	 */
	@NonNull
	@VisibleForTesting
	final Job installJob;

	/**
	 * One of three jobs that must all be completed before startupJob is scheduled.
	 */
	@NonNull
	@VisibleForTesting
	final Job identityJob;

	@NonNull
	@VisibleForTesting
	final Job attributionJob;

	@NonNull
	@VisibleForTesting
	final Job linkJob;

	/**
	 * Built by SendInstallJob. It runs once the identity, attribution and link jobs are all
	 * completed, and its success restarts the attribution queue and schedules retryJob.
	 */
	@NonNull
	@VisibleForTesting
	final Job startupJob;

	/**
	 * Built by UpdateInstallJob; its success schedules consentJob.
	 */
	@NonNull
	@VisibleForTesting
	final Job retryJob;

	/**
	 * Last fixed job in the chain; its success restarts the session without forcing a new one.
	 */
	@NonNull
	@VisibleForTesting
	final Job consentJob;

	/**
	 * Started, or cancelled when a new session is forced, only through restartSession.
	 */
	@NonNull
	@VisibleForTesting
	final Job sessionJob;

	/**
	 * Each provider is assigned before anything that takes it. The startup task needs the profile,
	 * activity monitor and session storage, and the jobs need several of these, so reordering
	 * these assignments of final fields would not compile.
	 */
	private TrackerController(@NonNull final SdkConfig params)
	{
		// Assigned first because getExecutor and getContext read it in the lines below.
		this.params = params;

		// Receive uncaught exceptions from the executor.
		getExecutor().addUncaughtExceptionListener(this);

		taskManager = TaskManager.build();

		// Initialize storage providers.
		sessionStorage = SessionStorage.build();

		// Initialize providers.
		lifecycle = ActivityMonitor.build(getContext(), getExecutor());

		// Provide the profile.
		state = ProfileTracker.create(getContext(), getExecutor(), params.getStartTime());

		// Provide the startup task.
		startupTask = StartupTask.build(state, params, lifecycle, sessionStorage);

		// Provide the attribute model used for standard and conditional attributes.
		attributes = Attributes.build(getExecutor());

		// Provide the module registry.
		modules = ModuleRegistry.build(getContext());

		// Provide start job.
		startJob = StartJob.build(this, params);

		// Provide init job.
		installJob = InitJob.build(
				this,
				state,
				params,
				sessionStorage,
				startupTask);

		// Provide identity job.
		identityJob = IdentityJob.build(this, state, params);

		// Provide attribution job.
		attributionJob = AttributionJob.build(this, state, params);

		// Provide link job.
		linkJob = LinkJob.build(
				this,
				params,
				sessionStorage,
				startupTask);

		// Provide install job.
		startupJob = SendInstallJob.build(
				this,
				state,
				params,
				sessionStorage,
				startupTask,
				taskManager);

		// Provide update install job.
		retryJob = UpdateInstallJob.build(
				this,
				state,
				params,
				sessionStorage,
				startupTask);

		// Provide consent job.
		consentJob = ConsentJob.build(
				this,
				state,
				params,
				sessionStorage,
				startupTask);

		// Provide session tracking job.
		sessionJob = SessionJob.build(
				this,
				state,
				params,
				sessionStorage,
				startupTask,
				taskManager);

		// Set the deeplink.
		sessionStorage.getSession().setDeeplinkUrl(params.getDeeplinkUrl());
		// Copies the launch identifiers into the same session storage object that the jobs built
		// above already hold.
		sessionStorage.getSession().setInstallGuid(params.getInstallGuid());
		sessionStorage.getSession().setSdkVersion(params.getSdkVersion());
		sessionStorage.getSession().setProtocolVersion("18");
		sessionStorage.getSession().setAppGuid(params.getAppGuid());

		// Referrer data is optional; when it is absent the registry is left without it.
		if (params.getReferrerData() != null) {
			modules.setReferrerData(params.getReferrerData());
		}

		// Load the modules.
		modules.loadCoreModule();
		modules.loadEventsModule();
		modules.loadEngagementModule();
		modules.loadDatapointModule();

		modules.setListener(this);
		modules.setApi(this);

		// Apply the modules list to the session.
		sessionStorage.getSession().setModules(modules.getModules());

		// Log the registered modules.
		logger.trace("Registered Modules");
		logger.trace(modules.getModules());
	}

	/**
	 * Returns the controller through the TrackerApi interface; no job is started by construction.
	 */
	@NonNull
	public static TrackerApi create(@NonNull final SdkConfig params)
	{
		return new TrackerController(params);
	}

	@NonNull
	public Context getContext()
	{
		return params.getContext();
	}

	@NonNull
	@Override
	public TaskExecutorApi getExecutor()
	{
		return params.getExecutor();
	}

	/**
	 * Only requests the profile load. Jobs stay idle until then, because startNextJob and
	 * restartSession check that the profile is loaded.
	 */
	@Override
	public synchronized void start()
	{
		state.load(this);
	}

	/**
	 * applySettings runs first so that custom identifiers and app limit ad tracking bound before
	 * launch are merged into the profile before updateInstallState copies it into session storage.
	 * Listeners are registered afterwards, and the start job starts last, after the startup task.
	 */
	@WorkerThread
	@Override
	public synchronized void launch()
	{
		applySettings();
		updateInstallState();

		registerListeners();

		startupTask.start();

		LogProvider.debugDiagnostic(logger, "This " + ((state.main().isFirstStart()) ? "is" : "is not") + " the first tracker SDK launch");
		LogProvider.infoDiagnostic(logger, "The acme device id is " + ObjectUtil.getFirstNotNull(state.main().getDeviceIdOverride(), state.main().getDeviceId()));

		startStartupJob();
	}

	/**
	 * Enabling starts the start job; disabling forces a new session through restartSession(true),
	 * which cancels a running session job.
	 */
	@WorkerThread
	@Override
	public synchronized void setSessionEnabled(final boolean enabled)
	{
		if (enabled) {
			startStartupJob();
		} else {
			restartSession(true);
		}
	}

	@WorkerThread
	@Override
	public synchronized void setSdkEnabled(final boolean enabled)
	{
		// Immediately set the state so it is applied quickly.
		startupTask.setEnabled(enabled);

		// Trigger a session change.
		setSessionEnabled(enabled);
	}

	/**
	 * The new job starts at once only if it is the queue head; otherwise it waits for the earlier
	 * requests to succeed.
	 */
	@WorkerThread
	@Override
	public synchronized void enqueueInstallAttribution(@NonNull final AttributionListener attributionListener)
	{
		final Job job = RetrieveInstallAttributionJob.build(this, state, params, sessionStorage, startupTask, attributionListener);
		installQueue.offer(job);
		startNextJob(installQueue);
	}

	/**
	 * Merges into a copy of the stored custom values and stores the copy, so the profile's object
	 * is replaced rather than edited in place.
	 */
	@WorkerThread
	@Override
	public synchronized void setCustomData(@NonNull final JsonObjectApi data)
	{
		final JsonObjectApi oldData = state.install().getCustomValues().copy();
		oldData.join(data);
		state.install().setCustomValues(oldData);
	}

	/**
	 * Deferred and standard deeplinks use separate queues, so one of each kind can run at the same
	 * time.
	 */
	@WorkerThread
	@Override
	public synchronized void schedule(
			@NonNull final String deeplink,
			final long timeoutMillis,
			@NonNull final DeeplinkListener listener)
	{
		// An empty deeplink requests the deferred deeplink.
		if (deeplink.isEmpty()) {
			final Job job = DeferredDeeplinkJob.create(this, state, params, sessionStorage, this, timeoutMillis, listener);
			deferredDeeplinkQueue.offer(job);
			startNextJob(deferredDeeplinkQueue);
		} else {
			final Job job = ProcessStandardDeeplinkJob.create(this, state, params, sessionStorage, deeplink, timeoutMillis, listener);
			standardDeeplinkQueue.offer(job);
			startNextJob(standardDeeplinkQueue);
		}
	}

	/**
	 * Events run one at a time in arrival order. An event queued before the profile loads waits
	 * until startQueues runs after the start job succeeds.
	 */
	@WorkerThread
	@Override
	public synchronized void enqueueEvent(@NonNull final JsonObjectApi eventData)
	{
		final Job job = EventJob.build(this, state, params, sessionStorage, startupTask, eventData);
		eventQueue.offer(job);
		startNextJob(eventQueue);
	}

	/**
	 * Uses the same copy, merge and replace steps as setCustomData, applied to the identity link
	 * store.
	 */
	@WorkerThread
	@Override
	public synchronized void setIdentityLinks(@NonNull final JsonObjectApi identityLinks)
	{
		final JsonObjectApi oldData = state.identityLink().getLinks().copy();
		oldData.join(identityLinks);
		state.identityLink().setLinks(oldData);
	}

	/**
	 * Inside this method the eventQueue parameter shadows the eventQueue field. Only Add actions
	 * on a watched profile queue restart the session, and they never force a new one.
	 */
	@WorkerThread
	@Override
	public synchronized void onSessionStatusChanged(
			@NonNull final EventQueue eventQueue,
			@NonNull final StorageQueueChangedAction result)
	{
		if (result != StorageQueueChangedAction.Add) {
			return;
		}

		restartSession(false);
	}

	/**
	 * Dispatches the fixed jobs by identity, then the queued jobs by class or id. The fixed checks
	 * must come first, because retryJob is an UpdateInstallJob and would otherwise poll
	 * updateQueue. A failed job returns before any dispatch, so a failed queue head is not removed
	 * and its queue does not advance.
	 */
	@WorkerThread
	@SuppressWarnings("PMD.AvoidReassigningParameters")
	@Override
	public synchronized void onJobFinished(
			@NonNull final Job job,
			boolean result)
	{
		logger.debug(
				job.getId() + " " +
				(result ? "succeeded" : "failed") + " at " +
				TimeUtil.secondsDecimalSinceMillis(params.getStartTime()) + " seconds with a duration of " +
				TimeUtil.millisToSecondsDecimal(job.getDurationMillis()) + " seconds");

		if (!result) {
			// Skip all job handling if failed.
			logger.trace("Job failed, aborting");
			return;
		}

		if (job == startJob) {
			startQueues();
			startInstall();
			return;
		}

		if (job == installJob) {
			updateInstallState();

			startQueues();
			scheduleJob(identityJob);
			scheduleJob(attributionJob);
			scheduleJob(linkJob);
			return;
		}

		// Each of the three jobs reports separately; startupJob is scheduled only from a callback
		// that finds all three completed.
		if (job == identityJob || job == attributionJob || job == linkJob) {
			if (identityJob.isCompleted() &&
			    attributionJob.isCompleted() &&
			    linkJob.isCompleted()) {
				updateInstallState();
				LogProvider.debugDiagnostic(logger, "The install " + (state.install().isInstallSent() ? "has already" : "has not yet") + " been sent");
				scheduleJob(startupJob);
			}
			return;
		}

		// Restarts the attribution queue, so lookups queued earlier begin once the send-install
		// job has succeeded, if they are ready by then.
		if (job == startupJob) {
			startNextJob(installQueue);
			scheduleJob(retryJob);
			return;
		}

		if (job == retryJob) {
			scheduleJob(consentJob);
			return;
		}

		if (job == consentJob) {
			// Restart the session once the consent job is done.
			restartSession(false);
			return;
		}

		// Queued jobs are matched by class or by id string, so a job of another class that carries
		// one of these ids is handled the same way.
		if (job instanceof ProcessStandardDeeplinkJob ||
		    job.getId().equals("JobProcessStandardDeeplink")) {
			pollNextJob(standardDeeplinkQueue);
			return;
		}

		if (job instanceof DeferredDeeplinkJob ||
		    job.getId().equals("JobProcessDeferredDeeplink")) {
			pollNextJob(deferredDeeplinkQueue);
			return;
		}

		if (job instanceof RetrieveInstallAttributionJob ||
		    job.getId().equals("JobRetrieveInstallAttribution")) {
			pollNextJob(installQueue);
			return;
		}

		if (job instanceof EventJob ||
		    job.getId().equals("JobEvent")) {
			pollNextJob(eventQueue);
			return;
		}

		// Install state is refreshed after each queued update and before the next one starts.
		if (job instanceof UpdateInstallJob ||
		    job.getId().equals("JobUpdateInstall")) {
			updateInstallState();
			pollNextJob(updateQueue);
			return;
		}

		if (job instanceof UpdateIdentityLinkJob ||
		    job.getId().equals("JobUpdateIdentityLink")) {
			pollNextJob(identityLinkQueue);
			return;
		}

		// Push jobs are matched by id only.
		if (job.getId().equals("JobPush")) {
			pollNextJob(pushQueue);
		}
	}

	@WorkerThread
	@SuppressWarnings("deprecation")
	@Override
	public synchronized void onActivityResumed(@NonNull final Activity activity) {}

	/**
	 * Only logs. It is not synchronized, so it can run while another thread holds the controller
	 * lock.
	 */
	@Override
	public void uncaughtException(
			@NonNull final Thread t,
			@NonNull final Throwable e)
	{
		logger.error("UncaughtException, " + t.getName());
		logger.error(e);
	}

	/**
	 * Starts the start job directly on the calling thread, unlike scheduleJob, which posts to the
	 * executor.
	 */
	private void startStartupJob()
	{
		startJob.start();
	}

	/**
	 * The stored URL date, index and version for the init payload are loaded and written back only
	 * while the init job has not started. A later rerun skips that step and only schedules the
	 * job.
	 */
	@WorkerThread
	private void startInstall()
	{
		if (!installJob.isStarted()) {
			final PayloadType type = PayloadType.Init;
			type.loadUrlState(state.init().getUrlDate(), state.init().getUrlIndex(), state.init().getUrlVersion());
			state.init().setUrlDate(type.getUrlDate());
			state.init().setUrlIndex(type.getUrlIndex());
			state.init().setUrlVersion(type.getUrlVersion());
		}

		scheduleJob(installJob);
	}

	/**
	 * Collects the payload types of features that remote settings turn off. Sessions and push each
	 * add two types and updates and attribution one each, so the list holds six types when all
	 * four are off and is empty when all are on.
	 */
	@WorkerThread
	@NonNull
	private List<PayloadType> getDisabledJobTypes(@NonNull final RemoteSettings remoteSettings)
	{
		final List<PayloadType> jobTypes = new ArrayList<>();

		// Remove tracking if disabled.
		if (!remoteSettings.getSessions().isEnabled()) {
			jobTypes.add(PayloadType.SessionBegin);
			jobTypes.add(PayloadType.SessionEnd);
		}

		// Remove push if disabled.
		if (!remoteSettings.getPush().isEnabled()) {
			jobTypes.add(PayloadType.PushTokenAdd);
			jobTypes.add(PayloadType.PushTokenRemove);
		}

		// Remove updates if disabled.
		if (!remoteSettings.getInstall().isUpdatesEnabled()) {
			jobTypes.add(PayloadType.Update);
		}

		// Remove get attribution if disabled.
		if (!remoteSettings.getAttribution().isEnabled()) {
			jobTypes.add(PayloadType.GetAttribution);
		}

		return jobTypes;
	}

	/**
	 * Runs under the session state's monitor, so for code that synchronizes on the same object,
	 * reading bound values, writing merged values back and adding listeners happen as one step.
	 * Each setting follows the same order: merge what was set before launch into the stored value,
	 * write the result back to the session state, then subscribe.
	 */
	@WorkerThread
	private void applySettings()
	{
		final SessionState bindState = params.getSessionState();

		synchronized (params.getSessionState()) {
			JsonObjectApi fieldData;

			// Handle the custom identifiers.
			fieldData = state.install().getCustomIdentifiers();
			// A bound value is merged into the stored identifiers and persisted; in either case
			// the session state then receives the stored, possibly merged, identifiers.
			if (bindState.getCustomIdentifiers().isSet()) {
				fieldData.join(bindState.getCustomIdentifiers().get());
				state.install().setCustomIdentifiers(fieldData);
			}

			bindState.getCustomIdentifiers().set(fieldData);
			params.getSessionState().getCustomIdentifiers().addListener(this);

			// Handle the app limit ad tracking state.
			final boolean externalSending = bindState.isAppLimitAdTracking();
			final boolean internalSending = state.install().isAppLimitAdTracking();
			// A differing bound value is not stored here; an update job is queued now and started
			// later by startQueues. For example, stored false and bound true queues an update
			// carrying true, while an unset bound value instead receives the stored value.
			if (bindState.isAppLimitAdTrackingSet() && externalSending != internalSending) {
				// The state changed, update.
				final Job job = UpdateInstallJob.buildWithEnabled(
						this,
						state,
						params,
						sessionStorage,
						startupTask,
						externalSending);
				updateQueue.offer(job);
			} else {
				// The state was not changed and will be set.
				bindState.setAppLimitAdTracking(internalSending);
			}

			params.getSessionState().addSdkEnabledListener(this);

			// Handle the identity links, queueing a job for each link from the diff.
			fieldData = state.install().getIdentityLinks();
			if (bindState.getIdentityLinks().isSet()) {
				final JsonObjectApi propagatedLinks = bindState.getIdentityLinks().get();
				// Only entries in the diff of the stored links against the bound links get update
				// jobs, and diff entries whose string value is null are skipped.
				final JsonObjectApi processedOutLinks = fieldData.diff(propagatedLinks);
				fieldData.join(propagatedLinks);

				for (final String key : processedOutLinks.keys()) {
					final String currentValue = processedOutLinks.getString(key, null);
					if (currentValue == null) {
						continue;
					}

					// Build the job immediately so that it captures all the storage.
					final Job job = UpdateIdentityLinkJob.build(this, state, params, sessionStorage, startupTask, key, currentValue);
					identityLinkQueue.offer(job);
				}
			}

			bindState.getIdentityLinks().set(fieldData);
			params.getSessionState().getIdentityLinks().addListener(this);

			// Handle the user id.
			if (bindState.getUserId().isSet()) {
				sessionStorage.getSession().setUserId(bindState.getUserId().get());
			}

			params.getSessionState().getUserId().addListener(this);

			// Apply all attributes.
			for (final Attribute fieldListener : bindState.getAttributes()) {
				attributes.addAttribute(fieldListener);
			}

			// Apply all conditional attributes.
			for (final Map.Entry<String, Boolean> entry : bindState.getConditionalAttributes().entrySet()) {
				attributes.setConditionalAttribute(entry.getKey(), entry.getValue());
			}

			params.getSessionState().addAttributesListener(this);

			// Handle device id overrides.
			final boolean previouslyOverridden = state.main().isDeviceIdOverrideActive();
			final boolean deviceIdOverriding = params.hasDeviceIdOverride() && params.isLimitedTracking();

			state.main().setDeviceIdOverrideActive(deviceIdOverriding);

			// The override was active before and no longer applies, so reset the stored state.
			if (previouslyOverridden && !deviceIdOverriding) {
				// Reset all persisted counts.
				state.install().setSentCount(0);

				// Reset the install attribution.
				state.install().setInstallAttribution(InstallAttribution.build());
			}

			params.getSessionState().addDeviceIdListener(this);

			// Set the user consent state.
			if (params.getSessionState().getConsentState() != ConsentStatus.NOT_ANSWERED) {
				state.getTimerStore().setConsentState(params.getSessionState().getConsentState());
				state.getTimerStore().setConsentStateTimeMillis(TimeUtil.currentTimeMillis());
			}

			params.getSessionState().setConsentState(state.getTimerStore().getConsentState());

			// Register the consent state for future updates.
			params.getSessionState().addConsentListener(this);
		}
	}

	/**
	 * Derives the session gdpr object and the _gdpr condition from the stored consent and the
	 * remote privacy settings. For example, applicable and required with NOT_ANSWERED gives
	 * {required: true} and _gdpr true, while GRANTED at 90,000 ms adds a time of 90 seconds and
	 * sets _gdpr false. When GDPR does not apply, the session gdpr is cleared and _gdpr is false.
	 */
	@WorkerThread
	private void applyConsentState()
	{
		@NonNull final ConsentStatus consentState = state.getTimerStore().getConsentState();
		final long gdprTimestamp = state.getTimerStore().getConsentStateTimeMillis();

		final boolean remoteGdprExists = state.init().getResponse().getPrivacy().getGdpr().isApplicable();
		final boolean remoteGdprRequired = state.init().getResponse().getPrivacy().getGdpr().isRequired();

		if (remoteGdprExists) {
			final JsonObjectApi gdprAttribute = JsonObject.build();

			gdprAttribute.setBoolean("required", remoteGdprRequired);

			if (consentState == ConsentStatus.GRANTED) {
				gdprAttribute.setLong("time", TimeUtil.millisToSeconds(gdprTimestamp));
			}

			sessionStorage.getSession().setGdpr(gdprAttribute);
		} else {
			sessionStorage.getSession().setGdpr(null);
		}

		// Flag the gdpr attribute when consent is required but not granted.
		if (remoteGdprExists &&
		    remoteGdprRequired &&
		    (consentState == ConsentStatus.DECLINED ||
		     consentState == ConsentStatus.NOT_ANSWERED)) {
			attributes.setConditionalAttribute("_gdpr", true);
		} else {
			attributes.setConditionalAttribute("_gdpr", false);
		}
	}

	/**
	 * Persists the new status with the current time, then reapplies the gdpr data. Unlike most
	 * callbacks here, it does not take the controller lock.
	 */
	@Override
	public void onConsentUpdated(@NonNull final ConsentStatus consentState)
	{
		state.getTimerStore().setConsentState(consentState);
		state.getTimerStore().setConsentStateTimeMillis(TimeUtil.currentTimeMillis());

		applyConsentState();
	}

	/**
	 * Mirrors the attribute model's limited flag into the session state; when it is not limited,
	 * the start job is started again.
	 */
	@Override
	public synchronized void onPrivacyUpdated()
	{
		final boolean trackLimitedState = attributes.isLimited();
		params.getSessionState().setLimited(trackLimitedState);
		if (!trackLimitedState) {
			startStartupJob();
		}
	}

	/**
	 * Each change queues its own update job, so repeated toggles run one after another in order.
	 */
	@WorkerThread
	@SuppressWarnings("NestedSynchronizedStatement")
	@Override
	public synchronized void onSdkEnabled(final boolean enabled)
	{
		final Job job = UpdateInstallJob.buildWithEnabled(
				this,
				state,
				params,
				sessionStorage,
				startupTask,
				enabled);
		updateQueue.offer(job);
		startNextJob(updateQueue);
	}

	/**
	 * Tries the head of every queue; called after the start job and after the init job succeed.
	 */
	@WorkerThread
	private void startQueues()
	{
		startNextJob(standardDeeplinkQueue);
		startNextJob(deferredDeeplinkQueue);
		startNextJob(installQueue);
		startNextJob(updateQueue);
		startNextJob(identityLinkQueue);
		startNextJob(pushQueue);
		startNextJob(eventQueue);
	}

	/**
	 * Copies profile values and the stored init response's remote settings into session storage,
	 * the task manager, the payload URLs and the attributes. It is called at launch, after the
	 * init job, after the identity, attribution and link jobs all complete, and after each queued
	 * update job.
	 */
	@WorkerThread
	private void updateInstallState()
	{
		final RemoteSettings remoteSettings = state.init().getResponse();

		// A stored original device id takes precedence over the one from params.
		final String deviceId = ObjectUtil.getFirstNotNull(state.main().getDeviceIdOriginal(), params.getDeviceId());
		sessionStorage.getSession().setDeviceIdOriginal(deviceId);
		sessionStorage.getSession().setKochavaDeviceId(getDeviceId());

		sessionStorage.getSession().setInitToken(
				ObjectUtil.optString(remoteSettings.getGeneral().getInitToken(), null));

		sessionStorage.getSession().setSentCount(state.install().getSentCount());

		sessionStorage.addKeys(remoteSettings.getPrivacy().getKeys());
		sessionStorage.addIds(remoteSettings.getPrivacy().getIds());
		sessionStorage.removePayloads(getDisabledJobTypes(remoteSettings));
		sessionStorage.removeKeys(remoteSettings.getPrivacy().getDenyKeys());
		sessionStorage.markSent(remoteSettings.getPrivacy().getSentKeys());

		sessionStorage.getSession().setStartCount(state.main().getStartCount());
		sessionStorage.getSession().setIdentityLinksSent(state.identityLink().getLinksSent());

		sessionStorage.getSession().setIdentityLinks(state.install().getIdentityLinks());
		sessionStorage.getSession().setInstallData(state.install().getInstallData());

		sessionStorage.getReader().setPushToken(state.install().getPushToken());
		sessionStorage.getReader().setPushEnabled(state.install().isPushEnabled());
		sessionStorage.getReader().setCustomIdentifiers(state.install().getCustomIdentifiers());
		sessionStorage.getReader().setAppLimitAdTracking(state.install().isAppLimitAdTracking());

		taskManager.setSettings(remoteSettings.getNetworking().getTaskSettings());

		PayloadType.setUrls(remoteSettings.getNetworking().getUrls());

		// Attributes and their conditions are set before the denied ids and payloads are read from
		// them and before the limited flag is published.
		attributes.setAttributes(remoteSettings.getPrivacy().getAttributes());
		attributes.setConditionalAttribute("_alat", state.install().isAppLimitAdTracking());
		attributes.setConditionalAttribute("_dlat", sessionStorage.getReader().isDeviceLimitAdTracking());

		sessionStorage.deleteIds(attributes.getDeniedIds());
		sessionStorage.addPayloads(attributes.getDeniedPayloads());

		params.getSessionState().setLimited(attributes.isLimited());

		applyConsentState();

		if (state.init().hasResponse()) {
			sessionStorage.getSession().setInstallResponseData(state.init().getResponse().getInstallResponse().getData());
		}

		// Session storage is enabled or disabled from the init state's readiness on every call.
		sessionStorage.setEnabled(state.init().isReady());
	}

	/**
	 * Repeats only the denied id and payload step of updateInstallState.
	 */
	@SuppressWarnings("NestedSynchronizedStatement")
	@Override
	public synchronized void refreshIds()
	{
		sessionStorage.deleteIds(attributes.getDeniedIds());
		sessionStorage.addPayloads(attributes.getDeniedPayloads());
	}

	/**
	 * The override id wins when present; otherwise the stored device id is returned.
	 */
	@Override
	@NonNull
	public synchronized String getDeviceId()
	{
		return ObjectUtil.getFirstNotNull(
				state.main().getDeviceIdOverride(),
				state.main().getDeviceId());
	}

	/**
	 * Subscribes to six profile queues, the attribute model and the activity monitor; launch calls
	 * it after settings have been applied.
	 */
	@WorkerThread
	@SuppressWarnings({"NestedSynchronizedStatement", "PMD.LinguisticNaming"})
	public synchronized void registerListeners()
	{
		state.updateQueue().addQueueChangedListener(this);
		state.tokenQueue().addQueueChangedListener(this);
		state.sessionQueue().addQueueChangedListener(this);
		state.eventQueue().addQueueChangedListener(this);

		state.identityLinkQueue().addQueueChangedListener(this);
		state.clickQueue().addQueueChangedListener(this);

		attributes.addListener(this);

		lifecycle.addListener(this);
	}

	/**
	 * Posts the start to the executor, so the job begins in a later task instead of inside the
	 * current synchronized callback.
	 */
	private void scheduleJob(@NonNull final Job job)
	{
		getExecutor().post(() -> job.start());
	}

	/**
	 * Starts the head without removing it. Nothing happens for an empty queue, an unloaded
	 * profile, or a head that is completed or not ready; only pollNextJob removes the head.
	 */
	@WorkerThread
	private void startNextJob(@NonNull final ArrayDeque<Job> queue)
	{
		final Job job = queue.peek();
		if (state.isLoaded() &&
		    job != null &&
		    !job.isCompleted() &&
		    job.isReady()) {
			job.start();
		}
	}

	/**
	 * Assumes the finished job is the head, which holds because only heads are ever started.
	 */
	@WorkerThread
	private void pollNextJob(@NonNull final ArrayDeque<Job> queue)
	{
		queue.poll();
		startNextJob(queue);
	}

	/**
	 * Does nothing until the profile is loaded and the init job has completed. A forced restart
	 * first cancels a running session job. If the session job is ready and the init job is not
	 * started, a ready init job is rerun through startInstall; otherwise the session job starts.
	 */
	@WorkerThread
	private void restartSession(final boolean forceNewSession)
	{
		if (!state.isLoaded()) {
			return;
		}

		if (!installJob.isCompleted()) {
			return;
		}

		if (forceNewSession) {
			if (sessionJob.isStarted()) {
				sessionJob.cancel();
			}
		}

		if (!sessionJob.isReady()) {
			return;
		}

		if (installJob.isStarted()) {
			return;
		}

		if (installJob.isReady()) {
			startInstall();
		} else {
			sessionJob.start();
		}
	}
}
