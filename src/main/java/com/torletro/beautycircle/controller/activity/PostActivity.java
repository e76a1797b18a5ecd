/*
 * Declares a concrete activity that adds nothing to BasePostActivity.
 */
package com.torletro.beautycircle.controller.activity;

public class PostActivity extends BasePostActivity {

}
