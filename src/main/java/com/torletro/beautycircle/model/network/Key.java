/*
 * Holds the client's API version and a start-up block, Init, that pairs a lazily built snapshot of
 * device and app details with a large response type. Init.Response extends Model, the same base
 * that Model.fromJson turns into a Post elsewhere in the document, and sorts its String fields
 * into one nested Model per feature area plus a few top-level lists. init() has to run before
 * getApiVersion reports the version, because that method only checks whether deviceInfo has been
 * set.
 */
package com.torletro.beautycircle.model.network;

import android.os.Build;

import com.torletro.beautycircle.BeautyCircle;
import com.torletro.uma.UmaIdentifier;
import com.renvivel.model.Model;
import com.pf.common.AppContext;
import com.pf.common.android.DeviceUtils;
import com.pf.common.android.PackageUtils;

import java.util.ArrayList;

/**
 * Has no instance members; everything is reached statically, directly or through the nested Init
 * class.
 */
public class Key {

    /**
     * Returns 8.3 only after Init.init() has created deviceInfo; before that it returns the
     * four-letter text null, which is a non-null String.
     */
    public static String getApiVersion() {
        return Init.deviceInfo != null ? "8.3" : "null";
    }

    /**
     * Static holder whose deviceInfo field is the state that init() sets and getApiVersion reads.
     */
    public static class Init {

        /**
         * All fields are public, mutable and start out null, and any group that is never assigned
         * stays null, so each group needs a null check before its fields are read. Inside Response
         * the simple names Post and File resolve to the nested classes below, not to any other
         * type with those names.
         */
        public static class Response extends Model {
            public String actionCode;
            /**
             * discoverTab holds plain strings, while tile holds structured Tile entries with name,
             * imgUrl and link fields.
             */
            public ArrayList<String> discoverTab;
            public ArrayList<Tile> tile;
            /**
             * The field is spelled makeupChat while its type is MakeUpChat; code reading it has to
             * use the field's spelling.
             */
            public MakeUpChat makeupChat;

            /**
             * From here down, each field holds one feature group whose type has the same name
             * apart from the first letter's case, for example credit of type Credit.
             */
            public Circle circle;
            public Credit credit;
            public Feed feed;
            public Social social;
            public User user;
            public Post post;
            public Trace trace;
            public Notify notify;
            public File file;
            public Misc misc;

            public Product product;
            public Store store;
            public Live live;
            public Contest contest;
            public Message message;
            public Look look;
            public Campaign campaign;
            public Cloud cloud;
            public Search search;
            public Event event;

            /**
             * Mixes String fields with two boxed Integer fields, two FbAd objects and a string
             * list; it is the only feature group that holds other Model objects.
             */
            public static class Misc extends Model {
                public String bcwMKDPromotionUrl;
                public String universalLink;
                @Deprecated
                public String deeplink;
                /**
                 * credit and sku are Integer, not int, so they can be null, and unboxing a null
                 * one into an int throws NullPointerException. This credit is a separate field
                 * from Response.credit, which is a Credit group.
                 */
                public Integer credit;
                public Integer sku;
                public String acne;
                public String qrCode;
                public String postLocale;
                public String bcWebsiteUrl;
                public String userTab;
                /**
                 * fbAd and fbAd_01 are two independent values of the same FbAd type, each with its
                 * own adLimit and adOffset.
                 */
                public FbAd fbAd;
                public FbAd fbAd_01;
                public ArrayList<String> chatType;
                public String listDyTxt;
                public String listTile;
                public String listEditorPicks;
                public String getServerTime;
            }

            public static class FbAd extends Model {
                /**
                 * Boxed Integers, so an unset value is null rather than zero; check for null
                 * before doing arithmetic with them.
                 */
                public Integer adLimit;
                public Integer adOffset;
            }

            public static class MakeUpChat extends Model {
                /**
                 * MakeUpChat, Message and Live each declare their own domainUrl; the three values
                 * sit in separate objects and need not match.
                 */
                public String domainUrl;
            }

            /**
             * Every field is a String. The Response field holding this group is named search,
             * which is unrelated to the String field search in Store.
             */
            public static class Search extends Model {
                public String searchSku;
                public String listPostKeywordSuggestion;
                public String searchPeople;
                public String listCircleSuggestion;
                public String listPeopleSuggestion;
                public String removeRecentKeywordByUserId;
                public String searchPostByTag;
                public String listTopPostKeyword;
                public String listPostTagSuggestion;
                public String listRecentKeywordByUserId;
                public String searchCircle;
                public String searchPost;
                public String listTopPostTag;
            }

            public static class Message extends Model {
                public String listBroadcastMessages;
                public String queryBroadcastMessages;
                public String heartbeatOfBroadcastMessages;
                public String domainUrl;
            }

            /**
             * Every field is a String, so nothing here is parsed or checked; any value is
             * interpreted by whichever code reads it.
             */
            public static class Event extends Model {
                public String viewEventDetail;
                public String getBrandEventInfo;
                public String listBrandEvent;
                public String listChallenge;
                public String getChallengeInfo;
                public String joinChallenge;
                public String challengeDetailPageUrl;
                public String challengeListPageUrl;
                public String listEventUser;
                public String listBeautyBuzz;
                public String getBeautyBuzzInfo;
                public String joinEvent;
                public String redeemEventProd;
                public String getReceiveUserInfo;
                public String getHowToSetting;
                public String loadFreeGiftAddressInputPage;
            }

            /**
             * Like every other group, a Trace is null on the Response until it is assigned.
             */
            public static class Trace extends Model {
                public String sendReEvent;
                public String sendRpEvent;
                public String sendRtEvent;
            }

            /**
             * Cloud and File both declare getUploadUrl; they are separate fields on separate
             * groups, so callers have to pick the group they mean.
             */
            public static class Cloud extends Model {
                public String getConfig;
                public String listLog;
                public String listFiles;
                public String getFileDetail;
                public String createFile;
                public String deleteFile;
                public String getUploadUrl;
            }

            public static class Campaign extends Model {
                public String listGroup;
            }

            public static class Look extends Model {
                public String listLookByUser;
                public String createLook;
                public String tryLook;
                public String listLookType;
            }

            /**
             * deletePost here is a different field from the deletePost in the Post group.
             */
            public static class Contest extends Model {
                public String contestInfo;
                public String votePost;
                public String votePageURL;
                public String queryVoteStatus;
                public String deletePost;
                public String reportPost;
                public String createSubmission;
                public String contestList;
                public String sharePost;
            }

            public static class Live extends Model {
                public String domainUrl;
                public String addReminder;
                public String removeReminder;
                public String listReminderUser;
            }

            /**
             * search and home are plain String fields, separate from the Search group on Response.
             */
            public static class Store extends Model {
                public String wishlist;
                public String profile;
                public String orderlist;
                public String perfectcolor;
                public String looks;
                public String queryProduct;
                public String queryProductBySku;
                public String queryProductByIds;
                public String queryProductById;
                public String queryProductByLook;
                public String queryProductByLooks;
                public String queryProductBySkus;
                public String addProduct;
                public String orderTracking;
                public String home;
                public String search;
                public String listSkincareProducts4Acne;
                public String listSkincareProducts;
                public String queryShoppingCart;
                public String checkout;
            }

            /**
             * Shares the field names createComment, updateComment, deleteComment and listComment
             * with the Post group, but they are distinct fields on a different object.
             */
            public static class Product extends Model {
                public String queryProdInfo;
                public String queryProdStore;
                public String listProducts;
                public String queryProdInfoByBarcode;
                public String createComment;
                public String updateComment;
                public String deleteComment;
                public String reportProdComment;
                public String listComment;
                public String updateRating;
                public String listBrandIndexs;
                public String listTypes;
                public String listBrands;
                public String getSkuInfo;
                public String listSku;
                public String trySku;
                public String listSkuType;
                public String listPriceRangAndName;
                public String listPriceRange;
                public String listAllSkuId;
                public String listProdByText;
                public String listProductFeatureByUser;
                public String userCollection;
                public String addToCollection;
                public String removeFromCollection;
            }

            public static class Notify extends Model {
                public String registerNotify;
                public String unregisterNotify;
                public String listNotify;
                public String setNotifyReaded;
                public String checkNewNotify;
                public String listNotifyReference;
                public String getNotifySetting;
                public String setNotifySetting;
            }

            public static class File extends Model {
                public String getUploadUrl;
                public String getReqUrl;
                public String uploadFile;
                public String uploadFileCN;
                public String downloadFile;
                public String initMultipartUpload;
                public String endMultipartUpload;
                public String getExtUploadCn;
                public String getExtReqCn;
            }

            public static class Circle extends Model {
                public String listCircleType;
                public String listCircleByUser;
                public String listCircle;
                public String createCircle;
                public String updateCircle;
                public String getCircleInfo;
                public String listFollowerByCircle;
                public String followCircle;
                public String unfollowCircle;
                public String deleteCircle;
                public String listCircleTagGroup;
                public String listCircleGroup;
                public String listGroupPost;
            }

            public static class Credit extends Model {
                public String types;
                public String listCoinGroup;
                public String listCouponDetail;
                public String claimRedLog;
                public String useRed;
                public String listRedLog;
                public String markRedLog;
                public String listActLog;
            }

            public static class Feed extends Model {
                public String listMyFeed;
                public String listFeedReact;
            }

            public static class Social extends Model {
                public String getBanner;
                public String userHomepage;
                public String findingPage;
            }

            /**
             * Has the same simple name as the model class PostDao stores, but is a different type;
             * outside Response it is reached as Key.Init.Response.Post.
             */
            public static class Post extends Model {
                public String like;
                public String unlike;
                public String listLike;
                public String listLookPostByUser;
                public String listPostByLookAct;
                public String listPostByLookType;
                public String createPosts;
                public String updatePosts;
                public String listPostByUser;
                public String listPostBySku;
                public String createPost;
                public String updatePost;
                public String deletePost;
                public String queryPostById;
                public String reportInappropriate;
                public String listPostByCircle;
                public String listPostPhoto;
                public String listTrending;
                public String listCircleIn;
                public String listRecircleIn;
                public String createComment;
                public String deleteComment;
                public String updateComment;
                public String listComment;
                public String listSubPost;
                public String createSubPost;
                public String deleteSubPost;
                public String queryCompletePostById;
                public String listLikedTarget;
                public String listPostBySpecEvt;
                public String updateSubPost;
                public String shareOutToFacebook;
                public String circleInPost;
                public String listHoroscope;
                public String listPostByHoroscope;
                public String listPostByTopKeyword;
                public String listRelatedPost;
                public String increaseLookDownloadCount;
            }

            /**
             * follow and unfollow are separate fields from followUser and unfollowUser; each is
             * set and read on its own.
             */
            public static class User extends Model {
                public String userInfo;
                public String signIn;
                public String signInCL;
                public String signOut;
                public String updateUser;
                public String updateSetting;
                public String updateDevice;
                public String getCLAccountToken;
                public String createCLAccount;
                public String registerPage;
                public String getSetting;
                public String follow;
                public String unfollow;
                public String unfollowUser;
                public String followUser;
                public String blockUser;
                public String unblockUser;
                public String recommandUser;
                public String removeRecommendedUser;
                public String listBlockedUser;
                public String listFollowing;
                public String listFollower;
                public String listFriend;
                public String listByBadgeType;
                public String listByLookSource;
                public String listDefaultCover;
                public String deleteUser;
                public String listByType;
                public String createSkinLog;
                public String listSkinLog;
                public String deleteSkinLog;
                public String querySocialRelation;
                public String checkUniqueId;
                public String changePassword;
                public String changeEmail;
                public String forgetPassword;
                public String verifyMail;
                public String subscribeMail;
                public String reportUser;
                public String listBrandUser;
                public String checkIAP;
                public String updateIAPReceipt;
                public String bindAccount;
                public String unbindAccount;
                public String listBinding;
            }

            /**
             * Element type of the top-level tile list; all three fields are Strings.
             */
            public static class Tile extends Model {
                public String name;
                public String imgUrl;
                public String link;
            }
        }

        /**
         * Unlike the Response types, it does not extend Model. Each final field is computed once,
         * in declaration order, when the object is constructed, so the values reflect the app and
         * device state at the moment init() first runs.
         */
        public static class DeviceInfo {
            /**
             * platform, pushType and userAgent are fixed literals, while the other fields are read
             * from Build or from library and app calls.
             */
            public final String platform = "ForAndroid";
            public final String appVersion = PackageUtils.getProductCode();
            public final String appName = BeautyCircle.getVersionName();
            public final String channel = BeautyCircle.getCachedVersionName();
            public final String deviceId = UmaIdentifier.getId(AppContext.get());
            public final String model = Build.MODEL;
            public final String manufacturer = Build.MANUFACTURER;
            public final String locale = DeviceUtils.getScreenResolution();
            public final String pushType = "gcm";
            public final String userAgent = "Mozilla/5.0";
        }

        /**
         * Public and non-final, so any code can replace or clear it, and getApiVersion's result
         * follows whatever it holds.
         */
        public static DeviceInfo deviceInfo;

        /**
         * Builds the snapshot only on the first call; later calls keep the existing instance, so
         * its device details are never refreshed here.
         */
        public static void init() {
            if (deviceInfo == null) {
                deviceInfo = new DeviceInfo();
            }
        }
    }
}
