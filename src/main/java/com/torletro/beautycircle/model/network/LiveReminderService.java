package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.CircleDetail;
import com.torletro.beautycircle.model.NotificationNew;
import com.torletro.beautycircle.model.NotificationSetting;
import com.torletro.beautycircle.model.Post;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.PromisedTask;

import java.util.List;

/**
 * The reminders of lives and the notification state of the account: a reminder of a live is set
 * or removed, the users reminded of it are listed; the kinds of notification the account does not
 * want are read and written; the counts of new notifications are checked; and the circle groups
 * and their posts are listed. URLs come from the init answer (groups live, notify, circle).
 */
public class LiveReminderService {

    private LiveReminderService() {
    }

    // Reminders of lives

    public static PromisedTask<?, ?, Void> addReminder(final String token, final long liveId, final String type) {
        return SessionRequests.post(new ReminderCall(token, liveId, type) {
            @Override
            String url(Key.Init.Response r) {
                return r.live != null ? r.live.addReminder : null;
            }
        });
    }

    public static PromisedTask<?, ?, Void> removeReminder(final String token, final long liveId, final String type) {
        return SessionRequests.post(new ReminderCall(token, liveId, type) {
            @Override
            String url(Key.Init.Response r) {
                return r.live != null ? r.live.removeReminder : null;
            }
        });
    }

    private abstract static class ReminderCall extends SessionRequests.Call<Void> {
        private final String token;
        private final long liveId;
        private final String type;

        ReminderCall(String token, long liveId, String type) {
            this.token = token;
            this.liveId = liveId;
            this.type = type;
        }

        @Override
        void fill(HttpRequest request) {
            request.addParam("token", token);
            request.addParam("liveId", liveId);
            request.addParam("type", type);
        }
    }

    /** The users reminded of a live (subjectId), as seen by curUserId. */
    public static PromisedTask<?, ?, ListResult<UserInfo>> listUsers(final long subjectId, final Long curUserId, final int offset, final int limit) {
        return SessionRequests.get(new SessionRequests.Call<ListResult<UserInfo>>() {
            @Override
            String url(Key.Init.Response r) {
                return r.live != null ? r.live.listReminderUser : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("liveId", subjectId);
                request.addParam("curUserId", curUserId);
                request.addParam("offset", offset);
                request.addParam("limit", limit);
            }

            @Override
            ListResult<UserInfo> parse(String json) {
                return new ListResult<>(UserInfo.class, json);
            }
        });
    }

    // Notification settings and counts

    /**
     * Stores the kinds of notification the account does not want (e.g. "Message"); the answer is
     * the server's body. Runs at once.
     */
    public static PromisedTask<Void, Void, String> updateNonNotifyTypes(final String token, final List<String> nonNotifyTypes) {
        final PromisedTask<Void, Void, String> task = new PromisedTask<Void, Void, String>() {
            @Override
            protected String run(Void ignore) {
                PromisedTask<?, ?, String> update = SessionRequests.post(new SessionRequests.Call<String>() {
                    @Override
                    String url(Key.Init.Response r) {
                        return r.notify != null ? r.notify.setNotifySetting : null;
                    }

                    @Override
                    void fill(HttpRequest request) {
                        request.addParam("token", token);
                        NotificationSetting setting = new NotificationSetting();
                        setting.nonNotifyType = nonNotifyTypes != null ? new java.util.ArrayList<>(nonNotifyTypes) : new java.util.ArrayList<String>();
                        request.addParam("setting", setting.toString());
                    }

                    @Override
                    String parse(String json) {
                        return json;
                    }
                });
                trackSubTask(update);
                update.forwardResultTo(this);
                return null;
            }
        };
        task.execute(null);
        return task;
    }

    public static PromisedTask<?, ?, NotificationSetting> getNotificationSetting(final long userId) {
        return SessionRequests.get(new SessionRequests.Call<NotificationSetting>() {
            @Override
            String url(Key.Init.Response r) {
                return r.notify != null ? r.notify.getNotifySetting : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("userId", userId);
            }

            @Override
            NotificationSetting parse(String json) {
                return Model.fromJson(NotificationSetting.class, json);
            }
        });
    }

    /**
     * The new-notification state of the user: whether the feed has new posts and how many new
     * notifications there are from friends and for the user. The flags tell which of them the
     * server counts (friend, you, feed).
     */
    public static PromisedTask<?, ?, NotificationNew> checkNew(final Long userId, final boolean countFriend, final boolean countYou, final boolean checkFeed) {
        return SessionRequests.get(new SessionRequests.Call<NotificationNew>() {
            @Override
            String url(Key.Init.Response r) {
                return r.notify != null ? r.notify.checkNewNotify : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("userId", userId);
                request.addParam("countFriend", countFriend);
                request.addParam("countYou", countYou);
                request.addParam("newFeed", checkFeed);
            }

            @Override
            NotificationNew parse(String json) {
                return Model.fromJson(NotificationNew.class, json);
            }
        });
    }

    // Circle groups

    /** The circles grouped under a circle, as seen by curUserId. */
    public static PromisedTask<?, ?, ListResult<CircleDetail>> listCircleGroups(final long circleId, final long curUserId, final int offset, final int limit) {
        return SessionRequests.get(new SessionRequests.Call<ListResult<CircleDetail>>() {
            @Override
            String url(Key.Init.Response r) {
                return r.circle != null ? r.circle.listCircleGroup : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("circleId", circleId);
                request.addParam("curUserId", curUserId);
                request.addParam("offset", offset);
                request.addParam("limit", limit);
            }

            @Override
            ListResult<CircleDetail> parse(String json) {
                return new ListResult<>(CircleDetail.class, json);
            }
        });
    }

    /** The posts of a group, as seen by curUserId (-1 when signed out). */
    public static PromisedTask<?, ?, ListResult<Post>> listGroupPosts(final long groupId, final long curUserId, final int offset, final int limit) {
        return SessionRequests.get(new SessionRequests.Call<ListResult<Post>>() {
            @Override
            String url(Key.Init.Response r) {
                return r.circle != null ? r.circle.listGroupPost : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("groupId", groupId);
                request.addParam("curUserId", curUserId);
                request.addParam("offset", offset);
                request.addParam("limit", limit);
            }

            @Override
            ListResult<Post> parse(String json) {
                return new ListResult<>(Post.class, json);
            }
        });
    }
}
