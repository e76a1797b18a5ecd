/*
 * Lists identifiers for the app's screens, pages and activities; only constants are declared, with
 * no fields or behavior.
 */
package com.renvivel.ycf.utility;

/**
 * Each constant's name is what name() returns and valueOf accepts, and its position sets
 * ordinal(), so renaming or reordering changes those values.
 */
public enum ViewName {
    launcher,
    libraryView,
    editView,
    collageView,
    sceneView,
    cropView,
    cameraView,
    videoView,
    videoPlayView,
    autoBeautifierView,
    cutoutCropView,
    noticePage,
    extrasPage,
    extraDownloadPage,
    extraDownloadPageCutout,
    extraDownloadCategoryPage,
    recommendationPage,
    facebookSharingPage,
    facebookFriendPickerPage,
    facebookPlacePickerPage,
    openingTutorial,
    settingPage,
    aboutPage,
    settingEyeBlinkPage,
    settingExpertPage,
    sponsorAdActivity,
    sponsorConsultActivity,
    webViewerExActivity,
    editCollageView,
    faceShaperView,
    skinSmootherView,
    enlargeEyeView,
    funCamActivity,
    funPlayActivity,
}
