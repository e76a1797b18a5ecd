package com.torletro.you;

public class FriendRepository {
}
