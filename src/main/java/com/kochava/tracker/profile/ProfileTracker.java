/*
 * Loads the tracker's profile once and hands out its queues and stores. initialize builds one
 * key-value store and six data queues, then wraps the key-value store in six profile stores. It
 * publishes them all under a shared lock, loads each store and links identity data when that is
 * required. Every getter first calls waitForLoad and then reads its field under the same lock. A
 * getter that reaches the lock during initialization therefore blocks until loading and linking
 * finish.
 */
package com.kochava.tracker.profile;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.loader.base.Loader;
import com.kochava.core.loader.base.LoaderException;
import com.kochava.core.logging.internal.base.Logger;
import com.kochava.core.storage.prefs.internal.KeyValueStore;
import com.kochava.core.storage.prefs.internal.KeyValueStoreFactory;
import com.kochava.tracker.queue.internal.DataQueue;
import com.kochava.tracker.queue.internal.DataQueueFactory;

@AnyThread
public final class ProfileTracker
    extends Loader
    implements ProfileProvider
{
    /**
     * Static, so every ProfileTracker instance shares this one monitor; initialize holds it for
     * the whole publish-and-load step and each getter takes it for a single read.
     */
    @NonNull private static final Object lock = new Object();
    /**
     * Passed to the identity, init and timer stores and to ProfileLinker; it is separate from the
     * fixed 5000L that every getter passes to waitForLoad.
     */
    private final long timeoutMillis;

    /**
     * All six profile stores wrap this one key-value store, so they read and write the same
     * underlying data.
     */
    private KeyValueStore keyValueStore;

    /**
     * These fields stay null until initialize assigns them; getters read them only after calling
     * waitForLoad.
     */
    private DataQueue eventsQueue;
    private DataQueue updatesQueue;
    private DataQueue identityLinkQueue;
    private DataQueue tokenQueue;
    private DataQueue sessionQueue;
    private DataQueue clicksQueue;

    private IdentityStore identityStore;
    private InitProfile initStore;
    private ProfileState profileState;
    private LinkStore linkStore;
    private ProfileIdentity profileIdentity;
    private TimerStore timerStore;

    private ProfileTracker(
            @NonNull final Context context,
            @NonNull final Logger logger,
            final long timeoutMillis)
    {
        super(context, logger);
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * The constructor is private, so this factory is the only way to build one, and callers see
     * only the ProfileProvider interface.
     */
    @NonNull
    public static ProfileProvider create(
            @NonNull final Context context,
            @NonNull final Logger logger,
            final long timeoutMillis)
    {
        return new ProfileTracker(context, logger, timeoutMillis);
    }

    /**
     * Builds every object before taking the lock, so construction does not block getters, then
     * publishes and loads them as one locked step.
     */
    @Override
    @WorkerThread
    protected void initialize()
    {
        final KeyValueStore KeyValueStore = KeyValueStoreFactory.create(context, logger, "com.kochava.tracker.tracker.profile");

        // Each queue gets its own name under the profile prefix and the same argument 100, so the
        // names keep the queues apart.
        final DataQueue EventsQueue = DataQueueFactory.create(context, logger, "com.kochava.tracker.tracker.profile.events_queue", 100);
        final DataQueue UpdatesQueue = DataQueueFactory.create(context, logger, "com.kochava.tracker.tracker.profile.updates_queue", 100);
        final DataQueue IdentityLinkQueue = DataQueueFactory.create(context, logger, "com.kochava.tracker.tracker.profile.identitylink_queue", 100);
        final DataQueue TokenQueue = DataQueueFactory.create(context, logger, "com.kochava.tracker.tracker.profile.token_queue", 100);
        final DataQueue SessionQueue = DataQueueFactory.create(context, logger, "com.kochava.tracker.tracker.profile.session_queue", 100);
        final DataQueue ClicksQueue = DataQueueFactory.create(context, logger, "com.kochava.tracker.tracker.profile.clicks_queue", 100);

        // The identity, init and timer stores also take timeoutMillis; the state, link and
        // identity-profile stores take only the key-value store.
        final IdentityStore IdentityStore = new IdentityStoreImpl(KeyValueStore, timeoutMillis);
        final InitProfile InitStore = new InitStore(KeyValueStore, timeoutMillis);
        final ProfileState ProfileState = new ProfileStateStore(KeyValueStore);
        final LinkStore LinkStore = new AttributionStore(KeyValueStore);
        final ProfileIdentity ProfileIdentity = new IdentityProfileStore(KeyValueStore);
        final TimerStore TimerStore = new TimerStoreImpl(KeyValueStore, timeoutMillis);

        // Assigning and loading inside one lock means no getter can return a store that is
        // assigned but not yet loaded.
        synchronized (lock)
        {
            keyValueStore = KeyValueStore;

            eventsQueue = EventsQueue;
            updatesQueue = UpdatesQueue;
            identityLinkQueue = IdentityLinkQueue;
            tokenQueue = TokenQueue;
            sessionQueue = SessionQueue;
            clicksQueue = ClicksQueue;

            identityStore = IdentityStore;
            initStore = InitStore;
            profileState = ProfileState;
            linkStore = LinkStore;
            profileIdentity = ProfileIdentity;
            timerStore = TimerStore;

            // Load fields
            identityStore.load();
            initStore.load();
            profileState.load();
            linkStore.load();
            profileIdentity.load();
            timerStore.load();

            // Linking runs after all six load calls, so ProfileLinker gets the identity store,
            // profile state and identity profile already loaded; it is skipped when the identity
            // store reports no link is required.
            if (identityStore.isLinkRequired()) {
                ProfileLinker.link(context, timeoutMillis, identityStore, profileState, profileIdentity);
            }
        }
    }

    @NonNull
    @Override
    public DataQueue getEventsQueue() throws LoaderException
    {
        // Every getter follows this pattern: call waitForLoad with 5000L, which may throw
        // LoaderException, then read the field under the lock so any thread sees the value set in
        // initialize.
        waitForLoad(5000L);
        synchronized (lock) {
            return eventsQueue;
        }
    }

    @NonNull
    @Override
    public ProfileIdentity getProfileIdentity() throws LoaderException
    {
        waitForLoad(5000L);
        synchronized (lock) {
            return profileIdentity;
        }
    }

    @NonNull
    @Override
    public DataQueue getSessionQueue() throws LoaderException
    {
        waitForLoad(5000L);
        synchronized (lock) {
            return sessionQueue;
        }
    }

    @NonNull
    @Override
    public DataQueue getClicksQueue() throws LoaderException
    {
        waitForLoad(5000L);
        synchronized (lock) {
            return clicksQueue;
        }
    }

    @NonNull
    @Override
    public DataQueue getTokenQueue() throws LoaderException
    {
        waitForLoad(5000L);
        synchronized (lock) {
            return tokenQueue;
        }
    }

    @NonNull
    @Override
    public TimerStore getTimerStore() throws LoaderException
    {
        waitForLoad(5000L);
        synchronized (lock) {
            return timerStore;
        }
    }

    @NonNull
    @Override
    public IdentityStore getIdentityStore() throws LoaderException
    {
        waitForLoad(5000L);
        synchronized (lock) {
            return identityStore;
        }
    }

    @NonNull
    @Override
    public ProfileState getProfileState() throws LoaderException
    {
        waitForLoad(5000L);
        synchronized (lock) {
            return profileState;
        }
    }

    @NonNull
    @Override
    public InitProfile init() throws LoaderException
    {
        waitForLoad(5000L);
        synchronized (lock) {
            return initStore;
        }
    }

    @NonNull
    @Override
    public DataQueue getIdentityLinkQueue() throws LoaderException
    {
        waitForLoad(5000L);
        synchronized (lock) {
            return identityLinkQueue;
        }
    }

    @NonNull
    @Override
    public DataQueue getUpdatesQueue() throws LoaderException
    {
        waitForLoad(5000L);
        synchronized (lock) {
            return updatesQueue;
        }
    }

    @NonNull
    @Override
    public LinkStore getLinkStore() throws LoaderException
    {
        waitForLoad(5000L);
        synchronized (lock) {
            return linkStore;
        }
    }
}
