package com.torletro.youcammakeup.core;

public class AssetFiles {
}
