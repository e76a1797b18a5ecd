/*
 * Reuses ShareInWrapperActivity unchanged, adding no members or behavior of its own.
 */
package com.torletro.beautycircle.controller.activity;

public class ShareInWrapperYCNActivity extends ShareInWrapperActivity {
}
