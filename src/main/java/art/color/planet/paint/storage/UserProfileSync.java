/*
 * Keeps the user's name and avatar as two JSON copies in the default KeyValueStore: a local one
 * edited on the device and a remote one mirroring the server's last reply. updateProfile() edits
 * the local copy and uploads it through AvatarUploadTask. syncProfile() instead pulls the server
 * profile, unless an earlier upload gave up, and broadcasts which fields changed. Successful
 * replies from either path overwrite both copies and the stored avatar URL through saveProfile().
 */
package art.color.planet.paint.storage;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import art.color.planet.paint.network.AvatarUploadTask;
import art.color.planet.paint.network.SyncUserRequest;
import art.color.planet.paint.remote.model.UserProfile;
import art.color.planet.paint.utils.ResultCallback;

import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.core.AppContext;
import com.google.gson.Gson;

import java.io.File;

/**
 * 用户信息
 */
public class UserProfileSync {

    /**
     * Does nothing without a local profile. A pending failed upload takes priority: its flag is
     * cleared first, and uploadProfile(3) may set it again if all attempts fail.
     */
    public static void syncProfile() {
        final UserProfile localProfile = getLocalProfile();
        if (localProfile == null) {
            return;
        }

        // 有未上传
        if (needsProfileUpload()) {
            KeyValueStore.getDefault().putBoolean("needUpload_userProfile", false);
            uploadProfile(3);
            return;
        }

        final String avatar = localProfile.avatar;
        final String userName = localProfile.userName;

        // avatar and userName were captured before the request, so changes are judged against the
        // local profile as it was at that time.
        new SyncUserRequest(new ResultCallback<UserProfile>() {

            @Override
            public void onResult(boolean success, boolean error, UserProfile data) {
                if (!success) {
                    return;
                }

                boolean avatarHasChanged = false;
                boolean userNameHasChanged = false;

                //服务器是否变更了头像
                String serverAvatar = data.avatar;
                // A null server field never counts as a change; a differing non-null one does,
                // even when the local value is null.
                if (null != serverAvatar) {
                    if (!serverAvatar.equals(avatar)) {
                        avatarHasChanged = true;
                    }
                }

                //服务器是否变更了userName
                String serverUserName = data.userName;
                if (null != serverUserName) {
                    if (!serverUserName.equals(userName)) {
                        userNameHasChanged = true;
                    }
                }

                // The server reply is stored as both the local and the remote profile before
                // listeners are told.
                saveProfile(data);
                if (avatarHasChanged || userNameHasChanged) {
                    Intent intent = new Intent();
                    // Sent only when at least one field changed, with both flags attached as
                    // extras.
                    intent.setAction("ads_removed");
                    intent.putExtra("BUNDLEKEY_AVATAR_HASCHANGED", avatarHasChanged);
                    intent.putExtra("BUNDLEKEY_USERNAME_HASCHANGED", userNameHasChanged);
                    LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                }
            }
        }).execute();
    }

    /**
     * 获取本地保存的头像url
     */
    public static String getAvatarUrl() {
        return KeyValueStore.getDefault().getString("AVATAR_URL", null);
    }

    /**
     * 获得上次保存的头像url
     */
    public static String getLastSavedAvatarUrl() {
        return KeyValueStore.getDefault().getString("SPKEY_LASTSAVED_AVATARURL", "");
    }

    /**
     * 获得本地保存的用户信息
     */
    public static UserProfile getLocalProfile() {
        // A missing, empty or unparsable value yields null, so callers treat a corrupt profile
        // like no profile.
        String profileJson = KeyValueStore.getDefault().getString("LOCAL_USER_PROFILE", null);
        if (!TextUtils.isEmpty(profileJson)) {
            try {
                return new Gson().fromJson(profileJson, UserProfile.class);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 获得服务器的用户信息
     */
    public static UserProfile getRemoteProfile() {
        String remoteJson = KeyValueStore.getDefault().getString("REMOTE_USER_PROFILE", null);
        if (!TextUtils.isEmpty(remoteJson)) {
            try {
                return new Gson().fromJson(remoteJson, UserProfile.class);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    // 上传不成功需要重新上传
    private static boolean needsProfileUpload() {
        // Set by uploadProfile() after its last retry fails; read and cleared by syncProfile().
        return KeyValueStore.getDefault().getBoolean("needUpload_userProfile", false);
    }

    /**
     * 更新用户信息
     */
    public static void updateProfile(String userName, File file) {
        UserProfile localProfile = getLocalProfile();
        if (localProfile == null) {
            localProfile = new UserProfile();
        }
        localProfile.userName = userName;
        // The file is only tested for null; the bytes uploaded come from
        // PaintFiles.getAvatarFile(). Clearing the avatar and storing the UPLOAD_LOCAL_AVATAR
        // marker keeps uploadProfile() from skipping the request as unchanged.
        if (file != null) {
            localProfile.avatar = null;
            setAvatarUrl("UPLOAD_LOCAL_AVATAR");
        }

        saveLocalProfile(localProfile);
        // Five retries, so up to six upload attempts.
        uploadProfile(5);
    }

    public static void setAvatarUrl(String url) {
        KeyValueStore.getDefault().putString("AVATAR_URL", url);
    }

    public static void setLastSavedAvatarUrl(String url) {
        // Empty or null URLs are ignored, keeping the previous value.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        KeyValueStore.getDefault().putString("SPKEY_LASTSAVED_AVATARURL", url);
    }

    /**
     * 保存用户信息到本地
     */
    public static void saveLocalProfile(UserProfile userProfile) {
        if (userProfile != null) {
            String json = new Gson().toJson(userProfile);
            KeyValueStore.getDefault().putString("LOCAL_USER_PROFILE", json);
        } else {
            // A null profile deletes the local copy; saveRemoteProfile() has no such branch.
            KeyValueStore.getDefault().remove("LOCAL_USER_PROFILE");
        }
    }

    /**
     * 保存服务器的用户信息到本地
     */
    public static void saveRemoteProfile(UserProfile userProfile) {
        if (userProfile != null) {
            String json = new Gson().toJson(userProfile);
            KeyValueStore.getDefault().putString("REMOTE_USER_PROFILE", json);
        }
    }

    public static void saveProfile(UserProfile userProfile) {
        saveLocalProfile(userProfile);
        saveRemoteProfile(userProfile);
        // An empty server avatar leaves AVATAR_URL as it was, including the upload marker.
        if (!TextUtils.isEmpty(userProfile.avatar)) {
            setAvatarUrl(userProfile.avatar);
        }
    }

    /**
     * 上传用户信息，retryCount为重试次数
     */
    public static void uploadProfile(final int retryCount) {
        final UserProfile localProfile = getLocalProfile();
        if (null == localProfile) {
            return;
        }
        final String userName = localProfile.userName;
        final String avatar = localProfile.avatar;

        File avatarFile = PaintFiles.getAvatarFile();

        // Skips the request when the remote copy already matches the name and avatar and no local
        // avatar upload is marked; with no remote copy it always uploads.
        UserProfile remoteProfile = getRemoteProfile();
        if (remoteProfile != null) {
            if (!"UPLOAD_LOCAL_AVATAR".equals(getAvatarUrl())
                    && TextUtils.equals(remoteProfile.userName, userName)
                    && TextUtils.equals(remoteProfile.avatar, avatar)) {
                return;
            }
        }

        new AvatarUploadTask(userName, avatar, avatarFile, new ResultCallback<UserProfile>() {
                @Override
                public void onResult(boolean success, boolean error, UserProfile data) {
                    if (success) {
                        saveProfile(data);
                    } else {
                        // retryCount counts further attempts: 3 means up to four requests before
                        // the flag below is set for syncProfile() to pick up.
                        if (retryCount > 0) {
                            uploadProfile(retryCount - 1);
                        } else {
                            KeyValueStore.getDefault().putBoolean("needUpload_userProfile", true);
                        }
                    }
                }
            }).execute();
    }

}
