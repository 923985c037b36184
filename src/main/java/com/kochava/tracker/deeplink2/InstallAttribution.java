/*
 * Holds an install app id, an install URL and an install time, and converts them to and from f_2
 * under the keys install_app_id, install_url and install_time. fromData reads the strings with m
 * and the time with j, passing "" and 0L as the second arguments. toData starts from e_2.C() and
 * writes the strings with e and the time with b.
 */
package com.kochava.tracker.deeplink2;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.e.a.e_2;
import com.kochava.core.e.a.f_2;

@AnyThread
public final class InstallAttribution
	implements DataObject
{
	@NonNull private final String installAppId;
	@NonNull private final String installUrl;
	private final long installTime;

	private InstallAttribution(@NonNull final String installAppId, @NonNull final String installUrl, final long installTime) {
		this.installAppId = installAppId;
		this.installUrl = installUrl;
		this.installTime = installTime;
	}

	/**
	 * create and fromData are the only constructors callers can reach, and both return the
	 * DataObject interface.
	 */
	@NonNull
	public static DataObject create(@NonNull final String installAppId, @NonNull final String installUrl, final long installTime) {
		return new InstallAttribution(installAppId, installUrl, installTime);
	}

	@NonNull
	public static DataObject fromData(@NonNull final f_2 data) {
		final String installAppId = data.m("install_app_id", "");
		final String installUrl = data.m("install_url", "");
		final long installTime = data.j("install_time", 0L);

		return new InstallAttribution(installAppId, installUrl, installTime);
	}

	@Override
	@NonNull
	public f_2 toData() {
		final f_2 root = e_2.C();

		root.e("install_app_id", installAppId);
		root.e("install_url", installUrl);
		root.b("install_time", installTime);

		return root;
	}
}
