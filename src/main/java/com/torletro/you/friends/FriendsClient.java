package com.torletro.you.friends;

public enum FriendsClient {
}
