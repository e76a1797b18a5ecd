/*
 * Groups the social feature's response and entity types as nested classes: SocialResponse carries
 * expireTime, errorId and errorMsg, and the find-page, homepage and banner responses inherit those
 * fields.
 */
package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

import java.util.ArrayList;

public class Social extends Model {
    public static class SocialResponse extends Model {
        /**
         * These are boxed Integers, so an absent value stays null, unlike BannerInfo.type, which
         * defaults to 0.
         */
        public Integer expireTime;
        public Integer errorId;
        public String errorMsg;
    }

    public static class FindPageResponse extends SocialResponse {
        public ArrayList<User> users;
        public ArrayList<Live> lives;
        public ArrayList<Look> looks;
    }

    /**
     * Unlike FindPageResponse, every field here starts as a new empty object or list, so a fresh
     * instance's user and lists begin non-null.
     */
    public static class userHomepage extends SocialResponse {
        public User user = new User();
        public ArrayList<Brand> brands = new ArrayList<>();
        public ArrayList<Live> lives = new ArrayList<>();
        public ArrayList<Look> looks = new ArrayList<>();
        public ArrayList<Look> likeLooks = new ArrayList<>();
    }

    public static class Brand extends Model {
        public Integer id;
        public String name;
        public String cover;
    }

    public static class BannerInfo extends Model {
        public String cover;
        public String desc;
        public String link;
        public int type;
    }

    public static class BannerResponse extends SocialResponse {
        public ArrayList<BannerInfo> banners = new ArrayList<BannerInfo>();
    }
}
