/*
 * Collects the lists, session client, checkability and selection limit that SearchPeopleAdapter
 * reads in its constructor. Instances can be made only through the nested Builder, because the
 * constructor is private. Every list starts empty rather than null, so the adapter can call
 * isEmpty and addAll on lists that were never set.
 */
package com.torletro.you.adapter.searchpeople;

import com.torletro.you.friends.FriendsClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration for building SearchPeopleAdapter
 */
public class SearchPeopleAdapterConfig {
    public List<SearchPeopleData> recentContacts = new ArrayList<>();
    public List<SearchPeopleData> contacts = new ArrayList<>();
    public List<SearchPeopleData> following = new ArrayList<>();
    public List<SearchPeopleData> groups = new ArrayList<>();
    public List<SearchPeopleData> otherUsers = new ArrayList<>();
    /**
     * Defaults to true, so the adapter turns selection mode on unless withCheckable(false) is
     * called.
     */
    public boolean checkable = true;
    public FriendsClient session;
    /**
     * Zero means no limit, because SearchPeopleAdapter.hasSelectionLimit enforces maxSelection
     * only when it is nonzero.
     */
    public int maxSelection = 0;

    private SearchPeopleAdapterConfig () {

    }

    public static class Builder {
        /**
         * Each Builder creates one config, and build returns that same object. Builder calls made
         * after build therefore still change the config that was already returned.
         */
        private SearchPeopleAdapterConfig config = new SearchPeopleAdapterConfig();

        public SearchPeopleAdapterConfig build() {
            return config;
        }

        /**
         * Appends rather than replaces, so calling it twice merges both lists. Every list method
         * in this builder works the same way.
         */
        public Builder withContacts(List<SearchPeopleData> contacts) {
            this.config.contacts.addAll(contacts);
            return this;
        }

        public Builder withOthers(List<SearchPeopleData> others) {
            this.config.otherUsers.addAll(others);
            return this;
        }

        public Builder withFollowing(List<SearchPeopleData> following) {
            this.config.following.addAll(following);
            return this;
        }

        public Builder withSession(FriendsClient client) {
            this.config.session = client;
            return this;
        }

        public Builder withGroups(List<SearchPeopleData> groups) {
            this.config.groups.addAll(groups);
            return this;
        }

        public Builder withCheckable(boolean checkable) {
            this.config.checkable = checkable;
            return this;
        }

        public Builder withRecent(List<SearchPeopleData> recentContacts) {
            this.config.recentContacts.addAll(recentContacts);
            return this;
        }

        public Builder withMaxSelection(int maxSelection) {
            this.config.maxSelection = maxSelection;
            return this;
        }
    }
}
