package com.torletro.uma.countly;

public class Countly {
}
