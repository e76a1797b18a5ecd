package com.torletro.you.service;

public class EventData {
}
