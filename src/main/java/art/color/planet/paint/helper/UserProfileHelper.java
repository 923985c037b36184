/*
 * Keeps the user's name and avatar in the default preferences as two Gson-serialised copies: the
 * local profile as edited, and the remote profile last returned by the server.
 * saveLocalUserProfile stores an edit and uploads it. uploadUserProfile skips the request when the
 * remote copy already matches and no avatar file is pending, retries on failure, and at the end
 * sets a re-upload flag. fetchUserProfile either does that pending re-upload or downloads the
 * server profile, stores it in both copies and broadcasts whether name or avatar changed.
 */
package art.color.planet.paint.helper;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import art.color.planet.paint.request.GetUserInfoConnection;
import art.color.planet.paint.request.PostUserInfoConnection;
import art.color.planet.paint.request.bean.UserProfileData;
import art.color.planet.paint.utils.FetchCallback;

import com.calvara.app.base.utils.GVPreferenceHelper;
import com.calvara.app.framework.GVApplication;
import com.google.gson.Gson;

import java.io.File;

public class UserProfileHelper {
    private static final String PREF_LOCAL_USER_PROFILE = "LOCAL_USER_PROFILE";
    private static final String PREF_REMOTE_USER_PROFILE = "REMOTE_USER_PROFILE";
    private static final String PREF_AVATAR_URL = "AVATAR_URL";
    public static final String BUNDLEKEY_AVATAR_HASCHANGED = "BUNDLEKEY_AVATAR_HASCHANGED";
    public static final String BUNDLEKEY_USERNAME_HASCHANGED = "BUNDLEKEY_USERNAME_HASCHANGED";
    /**
     * Stored as the avatar URL after a new avatar file is chosen. It forces uploadUserProfile to
     * send even when the name and avatar fields match the remote copy.
     */
    public static final String UPLOAD_LOCAL_AVATAR = "UPLOAD_LOCAL_AVATAR";
    private static final String SPKEY_LASTSAVED_AVATARURL = "SPKEY_LASTSAVED_AVATARURL";
    public static final String SPKEY_NEEDUPLOAD_USERPROFILE = "needUpload_userProfile";

    /**
     * Does nothing until a local profile exists. A pending re-upload replaces the fetch for this
     * call, and its flag is cleared before the upload so a fresh failure can set it again.
     */
    public static void fetchUserProfile() {

        final UserProfileData localProfile = getLocalUserProfile();
        if (localProfile == null) {
            return;
        }
        if (isNeedReUpload()) {//if previously failed to save the personal data, then reupload again
            GVPreferenceHelper.getDefault().putBoolean(SPKEY_NEEDUPLOAD_USERPROFILE, false);
            uploadUserProfile(3);
            return;
        }
        final String oldAvatar = localProfile.avatar, oldUserName = localProfile.userName;
        GetUserInfoConnection getUserInfoConnection = new GetUserInfoConnection(new FetchCallback<UserProfileData>() {
            @Override
            public void finish(boolean success, boolean isSuccess, UserProfileData data) {
                if (!success) return;
                //anyway store to local
                String newAvatar = data.avatar, newUsername = data.userName;
                // The old values are captured before the request, so the comparison is against the
                // profile as it was when the fetch began. A null value from the server never
                // counts as a change.
                boolean avatarHasChange = null != newAvatar && !newAvatar.equals(oldAvatar);
                boolean usernameHasChange = null != newUsername && !newUsername.equals(oldUserName);
                UserProfileHelper.updateUserProfile(data);

                if (avatarHasChange || usernameHasChange) {//notice avatar has changed or username has changed.
                    Intent intent = new Intent();
                    intent.setAction("ads_removed");
                    intent.putExtra(BUNDLEKEY_AVATAR_HASCHANGED, avatarHasChange);
                    intent.putExtra(BUNDLEKEY_USERNAME_HASCHANGED, usernameHasChange);
                    LocalBroadcastManager.getInstance(GVApplication.getContext()).sendBroadcast(intent);
                }
            }
        });
        getUserInfoConnection.start();
    }

    public static String getAvatarUrl() {
        return GVPreferenceHelper.getDefault().getString(PREF_AVATAR_URL, null);
    }

    public static String getLastSavedAvatarUrl() {
        return GVPreferenceHelper.getDefault().getString(SPKEY_LASTSAVED_AVATARURL, "");
    }

    /**
     * A missing, empty or unparseable stored string all give null; parse exceptions are swallowed.
     */
    public static UserProfileData getLocalUserProfile() {
        String str = GVPreferenceHelper.getDefault().getString(PREF_LOCAL_USER_PROFILE, null);
        UserProfileData data = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                data = new Gson().fromJson(str, UserProfileData.class);
            } catch (Exception e) {
            }
        }
        return data;
    }

    public static UserProfileData getRemoteUserProfile() {
        String str = GVPreferenceHelper.getDefault().getString(PREF_REMOTE_USER_PROFILE, null);
        UserProfileData data = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                data = new Gson().fromJson(str, UserProfileData.class);
            } catch (Exception e) {
            }
        }
        return data;
    }

    private static boolean isNeedReUpload() {
        return GVPreferenceHelper.getDefault().getBoolean(SPKEY_NEEDUPLOAD_USERPROFILE, false);
    }

    /**
     * The file argument is only tested for null: the upload reads the avatar file from
     * FileHelper.getUserAvatarFile(), not from this parameter. Choosing a file clears the stored
     * avatar field and sets the pending-avatar marker, so the upload is not skipped.
     */
    public static void saveLocalUserProfile(String username, File file) {
        UserProfileData localUserProfileData = UserProfileHelper.getLocalUserProfile();
        if (localUserProfileData == null) {
            localUserProfileData = new UserProfileData();
        }
        localUserProfileData.userName = username;
        if (file != null) {//file not null
            localUserProfileData.avatar = null;
            UserProfileHelper.setAvatarUrl(UserProfileHelper.UPLOAD_LOCAL_AVATAR);
        }
        UserProfileHelper.setLocalUserProfile(localUserProfileData);
        UserProfileHelper.uploadUserProfile(5);
    }

    public static void setAvatarUrl(String avatar) {
        GVPreferenceHelper.getDefault().putString(PREF_AVATAR_URL, avatar);
    }

    /**
     * Empty or null URLs are ignored, so the previous value is kept.
     */
    public static void setLastSavedAvatarUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        GVPreferenceHelper.getDefault().putString(SPKEY_LASTSAVED_AVATARURL, url);
    }

    /**
     * Null removes the local copy, which makes fetchUserProfile and uploadUserProfile do nothing
     * until a profile is saved again.
     */
    public static void setLocalUserProfile(UserProfileData localUserProfileData) {
        if (localUserProfileData != null) {
            String obj = new Gson().toJson(localUserProfileData);
            GVPreferenceHelper.getDefault().putString(PREF_LOCAL_USER_PROFILE, obj);
        } else {
            GVPreferenceHelper.getDefault().remove(PREF_LOCAL_USER_PROFILE);
        }
    }

    /**
     * Unlike the local setter, null leaves the stored remote copy untouched.
     */
    public static void setRemoteUserProfile(UserProfileData remoteUserProfileData) {
        if (remoteUserProfileData != null) {
            String obj = new Gson().toJson(remoteUserProfileData);
            GVPreferenceHelper.getDefault().putString(PREF_REMOTE_USER_PROFILE, obj);
        }
    }

    /**
     * Overwrites both copies with the server data. An empty avatar keeps the previous avatar URL,
     * including the pending-avatar marker.
     */
    public static void updateUserProfile(UserProfileData userProfileData) {
        setLocalUserProfile(userProfileData);
        setRemoteUserProfile(userProfileData);
        if (!TextUtils.isEmpty(userProfileData.avatar)) {
            setAvatarUrl(userProfileData.avatar);
        }
    }

    /**
     * @param retryTimes how many times would retry ,if upload failed.
     */
    public static void uploadUserProfile(int retryTimes) {
        // Each retry re-reads the local profile, so an edit made during a failing upload is sent
        // on the next attempt. With retryTimes 5 there are at most six requests; only after the
        // last one fails is the re-upload flag set for the next fetchUserProfile.
        final UserProfileData localUserProfile = getLocalUserProfile();
        if (localUserProfile == null) {
            return;
        }
        final String userName = localUserProfile.userName;
        final String avatar = localUserProfile.avatar;
        final File userAvatarFile = FileHelper.getUserAvatarFile();
        UserProfileData remoteUserProfile = getRemoteUserProfile();
        if (remoteUserProfile != null) {
            // The request is skipped only when no avatar file is pending and both name and avatar
            // equal the remote copy. Without a remote copy, it always uploads.
            if (!UPLOAD_LOCAL_AVATAR.equals(UserProfileHelper.getAvatarUrl())
                    && TextUtils.equals(remoteUserProfile.userName, userName)
                    && TextUtils.equals(remoteUserProfile.avatar, avatar)) {
                return;
            }
        }

        PostUserInfoConnection postUserInfoConnection = new PostUserInfoConnection(userName, avatar, userAvatarFile, new FetchCallback<UserProfileData>() {
            @Override
            public void finish(boolean success, boolean isSuccess, UserProfileData userProfileData) {
                if (success) {
                    updateUserProfile(userProfileData);
                } else {
                    if (retryTimes > 0) {
                        uploadUserProfile(retryTimes - 1);
                    } else {
                        GVPreferenceHelper.getDefault().putBoolean(SPKEY_NEEDUPLOAD_USERPROFILE, true);
                    }
                }
            }
        });
        postUserInfoConnection.start();
    }
}
