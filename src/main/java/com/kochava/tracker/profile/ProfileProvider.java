/*
 * Gives access to six data queues and six profile stores through the loader contract it extends.
 * Every getter may throw LoaderException, so callers must handle a load that fails before a queue
 * or store comes back.
 */
package com.kochava.tracker.profile;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.loader.base.LoaderApi;
import com.kochava.core.loader.base.LoaderException;
import com.kochava.tracker.queue.internal.DataQueue;

@AnyThread
public interface ProfileProvider
    extends LoaderApi
{
    @NonNull DataQueue getEventsQueue() throws LoaderException;
    @NonNull DataQueue getSessionQueue() throws LoaderException;
    @NonNull DataQueue getClicksQueue() throws LoaderException;
    @NonNull DataQueue getTokenQueue() throws LoaderException;
    @NonNull DataQueue getIdentityLinkQueue() throws LoaderException;
    @NonNull DataQueue getUpdatesQueue() throws LoaderException;

    @NonNull TimerStore getTimerStore() throws LoaderException;
    @NonNull IdentityStore getIdentityStore() throws LoaderException;
    @NonNull ProfileState getProfileState() throws LoaderException;
    /**
     * Unlike the other getters, this one returns the init profile under the name init.
     */
    @NonNull InitProfile init() throws LoaderException;
    @NonNull LinkStore getLinkStore() throws LoaderException;
    @NonNull ProfileIdentity getProfileIdentity() throws LoaderException;
}
