package com.torletro.you.service;

public class StopCheckRunnable {
}
