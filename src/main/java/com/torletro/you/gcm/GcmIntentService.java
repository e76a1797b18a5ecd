package com.torletro.you.gcm;

public class GcmIntentService {
}
