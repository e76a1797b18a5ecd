package com.torletro.mumph2;

public class MumphUtility {
}
