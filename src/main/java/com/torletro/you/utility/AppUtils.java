package com.torletro.you.utility;

public class AppUtils {
}
