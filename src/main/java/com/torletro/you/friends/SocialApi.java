package com.torletro.you.friends;

import android.os.AsyncTask;

import com.torletro.you.database.Group;
import com.torletro.you.database.StickerPackObj;
import com.torletro.you.UserSession;
import com.torletro.you.sticker.StickerPack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Static factories for server calls. Each one only builds the parameter list and returns a built
 * request; nothing is sent until the caller runs it, for example with execute() as
 * GroupBatchOperation does.
 */
public class SocialApi {

    /**
     * There is no executor parameter, so this always runs on AsyncTask.THREAD_POOL_EXECUTOR. The
     * reply is handed over as a raw String.
     */
    public static ApiRequest<String> blockUser(FriendsClient requestContext, long userId, ApiRequest.ResultCallback<String> resultCallback, ApiRequest.ErrorCallback errorCallback) {
        List<RequestParam> requestParams = new ArrayList<>();
        // The token is read from Session when the request is built, so a request built before the
        // session changes still carries the earlier token.
        requestParams.add(new RequestParam("token", UserSession.getInstance().getToken()));
        requestParams.add(new RequestParam("userId", String.valueOf(userId)));

        return new ApiRequest.RequestBuilder<String>("user", "blockUser", requestParams, String.class).setClient(requestContext).setResultCallback(resultCallback).setErrorCallback(errorCallback).setExecutor(AsyncTask.THREAD_POOL_EXECUTOR).build();
    }

    /**
     * Takes the same parameters as blockUser and differs only in the method name.
     */
    public static ApiRequest<String> unblockUser(FriendsClient requestContext, long userId, ApiRequest.ResultCallback<String> resultCallback, ApiRequest.ErrorCallback errorCallback) {
        List<RequestParam> requestParams = new ArrayList<>();
        requestParams.add(new RequestParam("token", UserSession.getInstance().getToken()));
        requestParams.add(new RequestParam("userId", String.valueOf(userId)));

        return new ApiRequest.RequestBuilder<String>("user", "unblockUser", requestParams, String.class).setClient(requestContext).setResultCallback(resultCallback).setErrorCallback(errorCallback).setExecutor(AsyncTask.THREAD_POOL_EXECUTOR).build();
    }

    /**
     * The caller picks the executor. expectList() makes the callback receive List<Friend>, even
     * though the request itself is typed by its element, Friend.
     */
    public static ApiRequest<Friend> listBlockedUsers(FriendsClient requestContext, Executor executor, int pageIndex, ApiRequest.ResultCallback<List<Friend>> resultCallback, ApiRequest.ErrorCallback errorCallback) {
        List<RequestParam> requestParams = new ArrayList<>();
        requestParams.add(new RequestParam("token", UserSession.getInstance().getToken()));
        requestParams.add(new RequestParam("pageIndex", String.valueOf(pageIndex)));

        return new ApiRequest.RequestBuilder<Friend>("user", "listBlockedUsers", requestParams, Friend.class).setClient(requestContext).expectList().useModelParser().setExecutor(executor).setResultCallback(resultCallback).setErrorCallback(errorCallback).build();
    }

    /**
     * Create group
     *
     * @param requestContext        FriendsClient to execute request.
     * @param userIds               List of user ids to create group
     * @param displayName           Display name of group, null or empty string for no name.
     * @param groupType             Group type.
     * @param resultCallback        Callback to get operation result.
     * @param errorCallback         Callback to process server call error.
     * @return Request object.
     */
    public static ApiRequest<Group> createGroup(FriendsClient requestContext, List<Long> userIds, String displayName, String groupType, ApiRequest.ResultCallback<Group> resultCallback, ApiRequest.ErrorCallback errorCallback) {
        // displayName is left out when it is null or empty, so "" and null behave the same here,
        // unlike in updateGroup.
        List<RequestParam> requestParams = new ArrayList<>();
        requestParams.add(new RequestParam("token", UserSession.getInstance().getToken()));
        // groupType is always added, even when it is null.
        requestParams.add(new RequestParam("groupType", groupType));
        if (displayName != null && !displayName.isEmpty()) {
            requestParams.add(new RequestParam("displayName", displayName));
        }
        // Each id becomes its own "userId" parameter with the same name, in list order, and
        // duplicates are kept. A null list throws NullPointerException. A null element becomes the
        // text "null", because String.valueOf(Long) resolves to valueOf(Object).
        for (Long userId : userIds) {
            requestParams.add(new RequestParam("userId", String.valueOf(userId)));
        }

        return new ApiRequest.RequestBuilder<Group>("group", "createGroup", requestParams, Group.class).setClient(requestContext).useModelParser().setResultCallback(resultCallback).setErrorCallback(errorCallback).setExecutor(AsyncTask.THREAD_POOL_EXECUTOR).build();
    }

    /**
     * Get group info.
     *
     * @param requestContext        FriendsClient to execute request.
     * @param groupId               Group id to get info.
     * @param resultCallback        Callback to get operation result.
     * @param errorCallback         Callback to process server call error.
     * @return Request object.
     */
    public static ApiRequest<Group> getGroupInfo(FriendsClient requestContext, long groupId, ApiRequest.ResultCallback<List<Group>> resultCallback, ApiRequest.ErrorCallback errorCallback) {
        // One groupId is asked for, but expectList() is set, so the callback receives a
        // List<Group>.
        List<RequestParam> requestParams = new ArrayList<>();
        requestParams.add(new RequestParam("token", UserSession.getInstance().getToken()));
        requestParams.add(new RequestParam("groupId", String.valueOf(groupId)));

        return new ApiRequest.RequestBuilder<Group>("group", "groupInfo", requestParams, Group.class).setClient(requestContext).useModelParser().expectList().setResultCallback(resultCallback).setErrorCallback(errorCallback).setExecutor(AsyncTask.THREAD_POOL_EXECUTOR).build();
    }

    /**
     * Get app configuration.
     *
     * @param requestContext        FriendsClient to execute request.
     * @param executor              Executor of task.
     * @param country               Country
     * @param locale                Locale
     * @param ap                    Application
     * @param version               App version
     * @param cursor                Cursor, not sent when null
     * @param resultCallback        Callback to get operation result.
     * @param errorCallback         Callback to process server call error.
     * @return Request object.
     */
    public static ApiRequest<String> getAppConfig(FriendsClient requestContext, Executor executor, String country, String locale, String ap, String version, String cursor,
                                                        ApiRequest.ResultCallback<String> resultCallback, ApiRequest.ErrorCallback errorCallback) {
        // No token is sent. platform is fixed to "android".
        List<RequestParam> requestParams = new ArrayList<>();
        requestParams.add(new RequestParam("platform", "android"));
        requestParams.add(new RequestParam("country", country));
        requestParams.add(new RequestParam("locale", locale));
        requestParams.add(new RequestParam("ap", ap));
        requestParams.add(new RequestParam("version", version));
        // Only null is left out, so an empty cursor is still sent as a parameter.
        if (cursor != null) {
            requestParams.add(new RequestParam("cursor", cursor));
        }

        return new ApiRequest.RequestBuilder<String>(FriendsClient.APP_SERVICE, FriendsClient.GET_APP_CONFIG, requestParams, String.class).setClient(requestContext).setResultCallback(resultCallback).setErrorCallback(errorCallback).setExecutor(executor).build();
    }

    /**
     * Get initialization info. The token is sent only when one exists.
     *
     * @param requestContext                    FriendsClient to execute request.
     * @param executor                          Executor of task.
     * @param country                           Country
     * @param locale                            Locale
     * @param ap                                Application
     * @param version                           App version
     * @param cursor                            Cursor, not sent when null
     * @param isNewInstalled                    Whether the app is newly installed.
     * @param resultCallback                    Callback to get operation result.
     * @param errorCallback                     Callback to process server call error.
     * @return Request object.
     */
    public static ApiRequest<String> getInitInfo(FriendsClient requestContext, Executor executor, String country, String locale, String ap, String version, String cursor, boolean isNewInstalled,
                                                        ApiRequest.ResultCallback<String> resultCallback, ApiRequest.ErrorCallback errorCallback) {
        // Same parameters as getAppConfig, plus isNewInstalled, sent as "true" or "false".
        List<RequestParam> requestParams = new ArrayList<>();
        requestParams.add(new RequestParam("platform", "android"));
        requestParams.add(new RequestParam("country", country));
        requestParams.add(new RequestParam("locale", locale));
        requestParams.add(new RequestParam("ap", ap));
        requestParams.add(new RequestParam("version", version));
        requestParams.add(new RequestParam("isNewInstalled", String.valueOf(isNewInstalled)));
        if (cursor != null) {
            requestParams.add(new RequestParam("cursor", cursor));
        }
        // The token is added only when it is non-null and non-empty, so this call can be built
        // with no session token at all.
        if (UserSession.getInstance().getToken() != null && !UserSession.getInstance().getToken().isEmpty()) {
            requestParams.add(new RequestParam("token", UserSession.getInstance().getToken()));
        }

        return new ApiRequest.RequestBuilder<String>(FriendsClient.APP_SERVICE, FriendsClient.GET_INIT_INFO, requestParams, String.class).setClient(requestContext).setResultCallback(resultCallback).setErrorCallback(errorCallback).setExecutor(executor).build();
    }

    /**
     * Get user info.
     *
     * @param requestContext        FriendsClient to execute request.
     * @param resultCallback        Callback to get operation result.
     * @param errorCallback         Callback to process server call error.
     * @return Request object using the default thread pool executor.
     */
    public static ApiRequest<UserInfo> getUserInfo(FriendsClient requestContext, ApiRequest.ResultCallback<UserInfo> resultCallback, ApiRequest.ErrorCallback errorCallback) {
        // The token is the only parameter, so the user is identified by the session alone.
        List<RequestParam> requestParams = new ArrayList<>();
        requestParams.add(new RequestParam("token", UserSession.getInstance().getToken()));

        return new ApiRequest.RequestBuilder<UserInfo>("user", "userInfo", requestParams, UserInfo.class).setClient(requestContext).setResultCallback(resultCallback).setErrorCallback(errorCallback).setExecutor(AsyncTask.THREAD_POOL_EXECUTOR).build();
    }

    /**
     * Get sticker pack info.
     *
     * @param requestContext        FriendsClient to execute request.
     * @param executor              Executor of task.
     * @param packs                 List of sticker packs to get info.
     * @param resultCallback        Callback to get operation result.
     * @param errorCallback         Callback to process server call error.
     * @return Request object.
     */
    public static ApiRequest<StickerPackObj> getStickerPackInfo(FriendsClient requestContext, Executor executor, List<StickerPack> packs, ApiRequest.ResultCallback<List<StickerPackObj>> resultCallback, ApiRequest.ErrorCallback errorCallback) {
        // With an empty list, only the token is sent. A null list throws NullPointerException in
        // the loop.
        List<RequestParam> requestParams = new ArrayList<>();
        requestParams.add(new RequestParam("token", UserSession.getInstance().getToken()));

        for (StickerPack pack : packs) {
            // One repeated "packId" parameter is added per pack, in list order, and duplicates are
            // not removed.
            requestParams.add(new RequestParam("packId", Long.toString(pack.getPackId())));
        }

        return new ApiRequest.RequestBuilder<StickerPackObj>("sticker", "pack.info", requestParams, StickerPackObj.class).setClient(requestContext).expectList().useModelParser().setResultCallback(resultCallback).setErrorCallback(errorCallback).setExecutor(executor).build();
    }

    /**
     * Get user sticker pack list.
     *
     * @param requestContext        FriendsClient to execute request.
     * @param executor              Executor of task.
     * @param pageIndex             Start page index.
     * @param pageSize              Page size.
     * @param resultCallback        Callback to get operation result.
     * @param errorCallback         Callback to process server call error.
     * @return Request object.
     */
    public static ApiRequest<StickerPack> listUserStickerPacks(FriendsClient requestContext, Executor executor, int pageIndex, int pageSize, ApiRequest.ResultCallback<List<StickerPack>> resultCallback, ApiRequest.ErrorCallback errorCallback) {
        // Unlike the other list calls in this class, this one does not call useModelParser().
        List<RequestParam> requestParams = new ArrayList<>();
        requestParams.add(new RequestParam("token", UserSession.getInstance().getToken()));
        requestParams.add(new RequestParam("pageIndex", String.valueOf(pageIndex)));
        requestParams.add(new RequestParam("pageSize", String.valueOf(pageSize)));

        return new ApiRequest.RequestBuilder<StickerPack>("sticker", "user.pack.list", requestParams, StickerPack.class).setClient(requestContext).expectList().setResultCallback(resultCallback).setErrorCallback(errorCallback).setExecutor(executor).build();
    }

    /**
     * Send heartbeat to server.
     *
     * @param requestContext        FriendsClient to execute request.
     * @param resultCallback        Callback to get operation result.
     * @param errorCallback         Callback to process server call error.
     * @return Request object using the default thread pool executor.
     */
    public static ApiRequest<String> sendHeartbeat(FriendsClient requestContext, ApiRequest.ResultCallback<String> resultCallback, ApiRequest.ErrorCallback errorCallback) {
        // No token is sent. The caller is identified by "u", the session user id, and "cv", the
        // client version. Both are read when the request is built.
        List<RequestParam> requestParams = new ArrayList<>();
        requestParams.add(new RequestParam("u", String.valueOf(UserSession.getInstance().getUserId())));
        requestParams.add(new RequestParam("cv", UserSession.getInstance().getClientVersion()));

        return new ApiRequest.RequestBuilder<String>("chat", "heartbeatV2", requestParams, String.class).setClient(requestContext).setResultCallback(resultCallback).setErrorCallback(errorCallback).setExecutor(AsyncTask.THREAD_POOL_EXECUTOR).build();
    }

    /**
     * Add members to group
     *
     * @param requestContext        FriendsClient to execute request.
     * @param groupId               Group id to add members
     * @param userIds               List of user ids to add to group
     * @param resultCallback        Callback to get operation result.
     * @param errorCallback         Callback to process server call error.
     * @return Request object.
     */
    public static ApiRequest<Group> addGroupMembers(FriendsClient requestContext, long groupId, List<Long> userIds, ApiRequest.ResultCallback<Group> resultCallback, ApiRequest.ErrorCallback errorCallback) {
        // A null userIds list is accepted and sends no userId parameters, unlike createGroup.
        List<RequestParam> requestParams = new ArrayList<>();
        requestParams.add(new RequestParam("token", UserSession.getInstance().getToken()));
        requestParams.add(new RequestParam("groupId", String.valueOf(groupId)));
        if (userIds != null) {
            // Each element is unboxed to long, so a null element throws NullPointerException.
            for (long userId : userIds) {
                requestParams.add(new RequestParam("userId", String.valueOf(userId)));
            }
        }

        return new ApiRequest.RequestBuilder<Group>("group", "addGroupMembers", requestParams, Group.class).setClient(requestContext).useModelParser().setResultCallback(resultCallback).setErrorCallback(errorCallback).setExecutor(AsyncTask.THREAD_POOL_EXECUTOR).build();
    }

    /**
     * Delete member from group
     *
     * @param requestContext        FriendsClient to execute request.
     * @param groupId               Group id to modify
     * @param userId                User ID to delete from group
     * @param resultCallback        Callback to get operation result.
     * @param errorCallback         Callback to process server call error.
     * @return Request object.
     */
    public static ApiRequest<String> deleteMembers(FriendsClient requestContext, long groupId, long userId, ApiRequest.ResultCallback<String> resultCallback, ApiRequest.ErrorCallback errorCallback) {
        // Removes exactly one user per call; the userId is sent once.
        List<RequestParam> requestParams = new ArrayList<>();
        requestParams.add(new RequestParam("token", UserSession.getInstance().getToken()));
        requestParams.add(new RequestParam("groupId", String.valueOf(groupId)));
        requestParams.add(new RequestParam("userId", String.valueOf(userId)));

        return new ApiRequest.RequestBuilder<String>("group", "deleteMembers", requestParams, String.class).setClient(requestContext).setResultCallback(resultCallback).setErrorCallback(errorCallback).setExecutor(AsyncTask.THREAD_POOL_EXECUTOR).build();
    }

    /**
     * Update group info.
     *
     * @param requestContext                FriendsClient to execute request.
     * @param groupId                       Group ID to update
     * @param displayName                   Display name of group, set null for no change.
     * @param isNotificationDisabled        Notification disabled flag. Set null for no change.
     * @param isMessageRequestApproved      Message request approved flag. Set null for no change.
     * @param isUserBlocked                 User blocked flag. Set null for no change.
     * @param resultCallback                Callback to get operation result.
     * @param errorCallback                 Callback to process server call error.
     * @return Request object.
     */
    public static ApiRequest<Group> updateGroup(FriendsClient requestContext, long groupId, String displayName, Boolean isNotificationDisabled, Boolean isMessageRequestApproved, Boolean isUserBlocked, ApiRequest.ResultCallback<Group> resultCallback, ApiRequest.ErrorCallback errorCallback) {
        // Each null argument leaves its parameter out. The Booleans are sent as "true" or "false".
        List<RequestParam> requestParams = new ArrayList<>();
        requestParams.add(new RequestParam("token", UserSession.getInstance().getToken()));
        requestParams.add(new RequestParam("groupId", String.valueOf(groupId)));
        // Only null is skipped, so an empty displayName is sent, unlike in createGroup.
        if (displayName != null) {
            requestParams.add(new RequestParam("displayName", displayName));
        }
        if (isNotificationDisabled != null) {
            requestParams.add(new RequestParam("isNotificationDisabled", String.valueOf(isNotificationDisabled)));
        }
        if (isMessageRequestApproved != null) {
            requestParams.add(new RequestParam("isMessageRequestApproved", String.valueOf(isMessageRequestApproved)));
        }
        if (isUserBlocked != null) {
            requestParams.add(new RequestParam("isUserBlocked", String.valueOf(isUserBlocked)));
        }

        return new ApiRequest.RequestBuilder<Group>("group", "updateGroup", requestParams, Group.class).setClient(requestContext).useModelParser().setResultCallback(resultCallback).setErrorCallback(errorCallback).setExecutor(AsyncTask.THREAD_POOL_EXECUTOR).build();
    }

    /**
     * Sends only the token and groupId, and the reply is handed over as a raw String.
     */
    public static ApiRequest<String> leaveGroup(FriendsClient requestContext, long groupId, ApiRequest.ResultCallback<String> resultCallback, ApiRequest.ErrorCallback errorCallback) {
        List<RequestParam> requestParams = new ArrayList<>();
        requestParams.add(new RequestParam("token", UserSession.getInstance().getToken()));
        requestParams.add(new RequestParam("groupId", String.valueOf(groupId)));

        return new ApiRequest.RequestBuilder<String>("group", "leaveGroup", requestParams, String.class).setClient(requestContext).setResultCallback(resultCallback).setErrorCallback(errorCallback).setExecutor(AsyncTask.THREAD_POOL_EXECUTOR).build();
    }

    /**
     * Get list of group information.
     *
     * @param requestContext            FriendsClient to execute request.
     * @param executor                  Executor of task.
     * @param pageIndex                 Start page index.
     * @param resultCallback            Callback to get operation result.
     * @param errorCallback              Callback to process server call error.
     * @return Request object.
     */
    public static ApiRequest<Group> listGroups(FriendsClient requestContext, Executor executor, int pageIndex, ApiRequest.ResultCallback<List<Group>> resultCallback, ApiRequest.ErrorCallback errorCallback) {
        List<RequestParam> requestParams = new ArrayList<>();
        requestParams.add(new RequestParam("token", UserSession.getInstance().getToken()));
        requestParams.add(new RequestParam("pageIndex", String.valueOf(pageIndex)));

        return new ApiRequest.RequestBuilder<Group>("group", "listGroups", requestParams, Group.class).setClient(requestContext).expectList().useModelParser().setExecutor(executor).setResultCallback(resultCallback).setErrorCallback(errorCallback).build();
    }

    /**
     * Same as listGroupMembers, with the executor fixed to AsyncTask.THREAD_POOL_EXECUTOR.
     */
    public static ApiRequest<Friend> listGroupMembersDefault(FriendsClient requestContext, long groupId, int pageIndex, ApiRequest.ResultCallback<List<Friend>> resultCallback, ApiRequest.ErrorCallback errorCallback) {
        return listGroupMembers(requestContext, AsyncTask.THREAD_POOL_EXECUTOR, groupId, pageIndex, resultCallback, errorCallback);
    }

    /**
     * Get list of group members.
     *
     * @param requestContext            FriendsClient to execute request.
     * @param executor                  Executor of task.
     * @param groupId                   Group ID to query members.
     * @param pageIndex                 Start page index.
     * @param resultCallback            Callback to get operation result.
     * @param errorCallback             Callback to process server call error.
     * @return Request object.
     */
    public static ApiRequest<Friend> listGroupMembers(FriendsClient requestContext, Executor executor, long groupId, int pageIndex, ApiRequest.ResultCallback<List<Friend>> resultCallback, ApiRequest.ErrorCallback errorCallback) {
        List<RequestParam> requestParams = new ArrayList<>();
        requestParams.add(new RequestParam("token", UserSession.getInstance().getToken()));
        requestParams.add(new RequestParam("groupId", String.valueOf(groupId)));
        requestParams.add(new RequestParam("pageIndex", String.valueOf(pageIndex)));

        // One page per call. The caller moves pageIndex forward to read further pages.
        return new ApiRequest.RequestBuilder<Friend>("group", "listGroupMembers", requestParams, Friend.class).setClient(requestContext).expectList().useModelParser().setResultCallback(resultCallback).setErrorCallback(errorCallback).setExecutor(executor).build();
    }

    /**
     * Get user list of following relationship.
     *
     * @param requestContext            FriendsClient to execute request.
     * @param executor                  Executor of task.
     * @param pageIndex                 Start page index.
     * @param resultCallback            Callback to get operation result.
     * @param errorCallback             Callback to process server call error.
     * @return Request object.
     */
    public static ApiRequest<Friend> listFollowings(FriendsClient requestContext,
            Executor executor,
            int pageIndex,
            ApiRequest.ResultCallback<List<Friend>> resultCallback,
            ApiRequest.ErrorCallback errorCallback) {
        // Goes to the "followship" service, not "user" or "group".
        List<RequestParam> requestParams = new ArrayList<>();
        requestParams.add(new RequestParam("token", UserSession.getInstance().getToken()));
        requestParams.add(new RequestParam("pageIndex", String.valueOf(pageIndex)));

        return new ApiRequest.RequestBuilder<Friend>("followship", "listFollowings", requestParams, Friend.class).setClient(requestContext).expectList().useModelParser().setExecutor(executor).setResultCallback(resultCallback).setErrorCallback(errorCallback).build();
    }

}
