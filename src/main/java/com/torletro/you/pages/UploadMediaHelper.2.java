package com.torletro.you.pages;

import com.torletro.you.UserSession;
import com.torletro.you.database.MediaDatabase;
import com.torletro.you.friends.FriendsClient;
import com.torletro.you.friends.RequestParam;
import com.torletro.you.pages.UploadUtils.UploadBatch;
import com.torletro.you.pages.UploadUtils.UploadItem;
import com.torletro.you.pages.UploadUtils.UploadResultType;
import com.torletro.you.pages.photoimport.ImageItem;
import com.torletro.you.pages.photoimport.VideoItem;
import com.pf.common.utility.Log;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Drives a multi-step media upload (voice, photo or doodle, video). Each step blocks the calling
 * thread until its server callback arrives, and progress is kept in the *Result fields so a retry
 * can resume where it stopped.
 */
@SuppressWarnings("deprecation")
public class UploadMediaHelper {
	public interface UploadCallback {
		void onUploadStarted(UploadMediaHelper helper);

		void onUploadProgress(UploadMediaHelper helper);

		void onUploadSucceeded(UploadMediaHelper helper);

		void onUploadFailed(UploadMediaHelper helper);
	}

	public enum MediaType {
		VOICE,
		VIDEO,
		BIG_IMG,
		SMALL_IMG,
		VIDEO_IMG
	}

	/**
	 * Records which upload or complete step failed last. FAIL_NONE is restored after a complete
	 * step succeeds.
	 */
	public enum FailReason {
		FAIL_NONE,
		FAIL_VOICE_UPLOAD,
		FAIL_VOICE_COMPLETE,
		FAIL_VIDEO_UPLOAD,
		FAIL_VIDEO_COMPLETE,
		FAIL_SMALL_UPLOAD,
		FAIL_SMALL_COMPLETE,
		FAIL_BIG_UPLOAD,
		FAIL_BIG_UPDATE,
		FAIL_BIG_COMPLETE
	}
	private final Object lock;
	private boolean active;
	private Executor executor = Executors.newFixedThreadPool(2);

	//Input parameter
	private boolean hasVoice, hasPhoto, hasVideo, hasDoodle, hasMessage, hasLocationSnap;
	private String albumId, commentText, voicePath;
	private ImageItem imageItem;
	private VideoItem videoItem;
	private DoodleItem doodleInfo;
	private int retryCount;
	private String voiceDuration;

	//Current situation.
	private FriendsClient friendsClient;
	private FailReason failReason;
	private UploadResultType voiceResult, photoResult, videoResult;
	private boolean bigImgComplete, bigDone;

	private UploadItem voiceTask = null, thumbInfo = null, imageUploadTask = null;

	private String mediaPath = null, thumbPath = null, voiceUploadUrl = null;
	private UploadBatch videoUploadInfo = null;

	private String uploadUrl = null, voiceCompleteUrl = null, videoCompleteUrl = null;
	private Date videoTimeout = null;

	// expected MD5 of the voice file
	private String voiceUrl = null;

	private MediaDatabase voiceMediaObj = null;
	private String voiceAlbumId = null;


	private void onVoiceUploaded() {
		UploadUtils.log("Upload Performance", "P3.1 uploadVoice_complete(); ======== start");
		UploadUtils.log("UploadMediaHelperV2", "[uploadVoice_complete]: ==== start");
		if (checkToAbort())
			return;

		String thumbnail = UploadUtils.getVoiceThumbnail();
		String voiceLen = voiceDuration;
		// If no duration was given, it is sent as "0".
		if (voiceLen == null) voiceLen = "0";

		// A mismatch between the expected MD5 and the uploaded one is only logged. The complete
		// step still runs with the values in hand.
		if (voiceUrl != null && !voiceUrl.equals(imageUploadTask.md5)) {
			UploadUtils.log("UploadMediaHelperV2", "[uploadVoice_complete]: ==== voice file MD5 mismatch !!! [" + voiceUrl +"] vs [" + imageUploadTask.md5 +"]");
		}

		doPhase3Voice(thumbnail, UploadUtils.buildMediaObject(imageUploadTask, voicePath, voiceUrl, voiceLen, "Audio"));
		UploadUtils.log("UploadMediaHelperV2", "[uploadVoice_complete]: ==== done !!!");
		UploadUtils.log("Upload Performance", "P3.1 uploadVoice_complete(); ======== end");
	}

	private void doPhase3Small(String thumbnail, String original)
	{
		UploadUtils.log("UploadMediaHelperV2", "[do_phase3_small]: ==== start");
		if (checkToAbort())
			return;
		// Without a message, no complete request is sent. The photo is marked as failed at the
		// complete step.
		if (!hasMessage) {
			photoResult = UploadResultType.STEP_3_SMALL_FAIL;
			failReason = FailReason.FAIL_SMALL_COMPLETE;
			UploadUtils.log("UploadMediaHelperV2", "[do_phase3_small] out === none message case");
			return;
		}

		String mediaNotes = null;
		String description = commentText;
		// The voice media id is sent as mediaNotes, so when hasVoice is set, voiceMediaObj must
		// already hold the voice result from the earlier voice step.
		if (hasVoice)
			mediaNotes = String.valueOf(voiceMediaObj.getId());


		String token = UserSession.getInstance().getToken();
		List<RequestParam> postParams = new ArrayList<RequestParam>();
		postParams.add(new RequestParam("token", token));
		postParams.add(new RequestParam("thumbnail", thumbnail));
		postParams.add(new RequestParam("original", original));
		// Optional fields are added only when present, so a null comment or no voice leaves them
		// out of the request.
		if (description != null)
			postParams.add(new RequestParam("description", description));
		if (mediaNotes != null)
			postParams.add(new RequestParam("mediaNotes", mediaNotes));

		UploadUtils.log("Upload Performance", "P3 completeUploadMedia() ==== start ");
		// The request is sent asynchronously, and this thread then blocks on the friendsClient
		// monitor until the callback calls notify(). The outcome is read from photoResult and
		// failReason once the wait returns.
		friendsClient.completeUploadMedia(uploadUrl, postParams, new FriendsClient.FriendsResponseCallback() {
			@Override
			public void onResponse(String method, String resource, String statusCode, String response) {
				// The result is first set to the failure state and only overwritten on a 200
				// response that also parses. A null status, any other status code or a parse
				// failure all leave the failure recorded.
				photoResult = hasMessage ? UploadResultType.STEP_2_SMALL_FAIL : UploadResultType.STEP_3_SMALL_FAIL;
				failReason = FailReason.FAIL_SMALL_COMPLETE;
				if (statusCode == null) {
					UploadUtils.log("UploadMediaHelperV2", "[do_phase3_small]: statuscode == null");
				} else {
					UploadUtils.log("UploadMediaHelperV2", "[do_phase3_small] statusCode=" + statusCode);
					if (!statusCode.equals("200")) {
						UploadUtils.log("UploadMediaHelperV2", "[do_phase3_small]: statusCode = " + statusCode);
					} else {
						UploadUtils.log("UploadMediaHelperV2", "[do_phase3_small]: statusCode = 200 OK!!");
						if (parseMediaUploadPhotoComplete(response, true)) {
							photoResult = hasMessage ? UploadResultType.STEP_2_SUCCESS : UploadResultType.STEP_3_SUCCESS;
							failReason = FailReason.FAIL_NONE;
						}
					}
				}
				synchronized (friendsClient) {
					friendsClient.notify();
				}

				UploadUtils.log("Upload Performance", "P3 completeUploadMedia() ==== end ");
			}
		});
		//wait here
		try {
			synchronized (friendsClient) {
				friendsClient.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			UploadUtils.logError("UploadMediaHelperV2", "[do_phase3_small] InterruptedException =", e.getMessage());
		}
		UploadUtils.log("UploadMediaHelperV2", "[do_phase3_small]: ==== done !!!");
	}

	private void uploadVoiceStep1() {
		UploadUtils.log("Upload Performance", "P1.2 UploadMediaHelper.uploadVoice_step1(); ======== start");
		UploadUtils.log("UploadMediaHelperV2", "[uploadVoice_step1]: Reason ="+failReason+" Voice = "+voiceResult+" Photo = "+photoResult+" Video = "+videoResult);
		UploadUtils.log("UploadMediaHelperV2", "[uploadVoice_step1]: ==== (Voice) STEP-1 start");
		// This is set before the hasVoice check, so a helper with no voice also ends with
		// STEP_1_FAIL.
		voiceResult = UploadResultType.STEP_1_FAIL;
		if (!hasVoice) {
			UploadUtils.log("UploadMediaHelperV2", "[uploadVoice_step1]: ==== (Voice) STEP-1 done #### no voice");
			return;
		}
		if (checkToAbort())
			return;


		String token = UserSession.getInstance().getToken();
		// voicePath must be non-null here, because the File constructor rejects null.
		String mediaName = new File(voicePath).getName();

		List<RequestParam> postParams = new ArrayList<RequestParam>();
		postParams.add(new RequestParam("token", token));
		postParams.add(new RequestParam("albumId", voiceAlbumId));
		postParams.add(new RequestParam("mediaType", "Audio"));
		postParams.add(new RequestParam("mediaName", mediaName));

		UploadUtils.log("Upload Performance", "P3 SendRequest(voice) ==== start ");
		// Only step 1 is waited on here. The transfer to voiceUploadUrl runs on a separate thread
		// that is started from the callback, and notify() is sent before that transfer finishes.
		boolean posted = friendsClient.sendRequest("media", "uploadMedia", postParams, new FriendsClient.FriendsResponseCallback() {
			@Override
			public void onResponse(String method, String resource, String statusCode, String response) {
				if (statusCode == null) {
					UploadUtils.log("UploadMediaHelperV2", "[uploadVoice_step1]: mFriendsClient.SendRequest() statuscode == null");
				} else {
					if (!statusCode.equals("200")) {
						UploadUtils.log("UploadMediaHelperV2", "[uploadVoice_step1]: mFriendsClient.SendRequest() statuscode = " + statusCode);
					} else {
						UploadUtils.log("UploadMediaHelperV2", "[uploadVoice_step1]: mFriendsClient.SendRequest() statuscode = 200 !!! OK");
						if (parseMediaUploadVoice(response)) {
							voiceResult = UploadResultType.STEP_1_SUCCESS;
							new Thread() {
								public void run() {
									UploadUtils.log("Upload Performance", "U.2 uploadVoice_step1 ==> buildConnection(); voice ======== start");
									boolean result = buildConnection2(voiceUploadUrl, MediaType.VOICE);
									UploadUtils.log("Upload Performance", "U.2 uploadVoice_step1 ==> buildConnection(); voice ======== end == "+(result?"OK":"NG"));
								}
							}.start();
						}
					}
				}
				synchronized (friendsClient) {
					friendsClient.notify();
				}
				UploadUtils.log("Upload Performance", "P3 SendRequest(voice) ==== end ");
			}
		});

		// This thread waits only when sendRequest reported the request as posted. Otherwise it
		// goes on with voiceResult still STEP_1_FAIL.
		try {
			synchronized (friendsClient) {
				if (posted)
					friendsClient.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			UploadUtils.logError("UploadMediaHelperV2", "[uploadVoice_step1] InterruptedException =", e.getMessage());
		}
		if (checkToAbort())
			return;

		UploadUtils.log("UploadMediaHelperV2", "[uploadVoice_step1]: ==== (Voice) STEP-1 done");
		UploadUtils.log("Upload Performance", "P1.2 UploadMediaHelper.uploadVoice_step1(); ======== end");
	}

	private void doPhase3Video(String thumbnail, String original) {
		UploadUtils.log("UploadMediaHelperV2", "[do_phase3_video]: ==== start");
		if (checkToAbort())
			return;
		String token = UserSession.getInstance().getToken();

		List<RequestParam> postParams = new ArrayList<RequestParam>();
		postParams.add(new RequestParam("token", token));
		postParams.add(new RequestParam("thumbnail", thumbnail));
		postParams.add(new RequestParam("original", original));
		// videoUploadInfo must already be set by the video upload step, because its part count is
		// sent here.
		postParams.add(new RequestParam("partAmount", String.valueOf(videoUploadInfo.partAmount)));

		// The transcode flag is sent only when the video item asks for it.
		if(videoItem != null && videoItem.needsTranscode()){
			postParams.add(new RequestParam("transcode", "1"));
		}

		UploadUtils.log("Upload Performance", "P3 completeUploadMedia() ==== start ");
		friendsClient.completeUploadMedia(videoCompleteUrl, postParams, new FriendsClient.FriendsResponseCallback() {
			@Override
			public void onResponse(String method, String resource, String statusCode, String response) {
				// As with the small image, a message moves the video outcome into the STEP_2_*
				// family instead of STEP_3_*.
				videoResult = hasMessage ? UploadResultType.STEP_2_VIDEO_FAIL : UploadResultType.STEP_3_VIDEO_FAIL;
				failReason = FailReason.FAIL_VIDEO_COMPLETE;
				if (statusCode == null) {
					UploadUtils.log("UploadMediaHelperV2", "[do_phase3_video]: statuscode == null");
				} else {
					if (!statusCode.equals("200")) {
						UploadUtils.log("UploadMediaHelperV2", "[do_phase3_video]: statusCode = " + statusCode);
					} else {
						UploadUtils.log("UploadMediaHelperV2", "[do_phase3_video]: statusCode = 200 OK!!");
						if (parseMediaUploadVideoComplete(response)) {
							videoResult = hasMessage ? UploadResultType.STEP_2_SUCCESS : UploadResultType.STEP_3_SUCCESS;
							failReason = FailReason.FAIL_NONE;
						}
					}
				}
				synchronized (friendsClient) {
					friendsClient.notify();
					Log.debug("UploadMediaHelperV2","do_phase3_video mFriendsClient.notify()");
				}

				UploadUtils.log("Upload Performance", "P3 completeUploadMedia(); ==== end ");
			}
		});
		//wait here
		try {
			synchronized (friendsClient) {
				friendsClient.wait();
				Log.debug("UploadMediaHelperV2", "do_phase3_video mFriendsClient get notified");
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			UploadUtils.logError("UploadMediaHelperV2", "[do_phase3_video] InterruptedException =", e.getMessage());
		}
		UploadUtils.log("UploadMediaHelperV2", "[do_phase3_video]: ==== done !!!");
	}

	private void uploadFromStep2ToEnd() {
		UploadUtils.log("Upload Performance", "2. UploadMediaHelper.upload_fromStep2toEnd(); ======== start");

		UploadUtils.log("UploadMediaHelperV2", "[upload_fromStep2toEnd]: Reason ="+failReason+" Voice = "+voiceResult+" Photo = "+photoResult+" Video = "+videoResult);

		UploadUtils.log("UploadMediaHelperV2", "[upload_fromStep2toEnd]: ==== start");
		if (checkToAbort())
			return;
		// Only one branch runs per call, with voice taking priority, then photo, doodle or
		// location snap, then video. Each later media type is reached only after the earlier ones
		// leave the matched states.
		if (hasVoice && (voiceResult == UploadResultType.STEP_1_SUCCESS || voiceResult == UploadResultType.STEP_2_VOICE_FAIL)) {
			startUploadVoice2();
		} else if ((hasPhoto || hasDoodle || hasLocationSnap) && (photoResult == UploadResultType.STEP_1_SUCCESS || photoResult == UploadResultType.STEP_2_SMALL_FAIL)) {
			startUploadSmall2();
		} else if (hasVideo && (videoResult == UploadResultType.STEP_1_SUCCESS ||
				videoResult == UploadResultType.STEP_2_SMALL_FAIL || videoResult == UploadResultType.STEP_2_VIDEO_FAIL)
				) {
			// After step 1, or after a failed thumbnail, the video resumes from its thumbnail.
			// After a failed video complete it resumes at the video itself.
			if(videoResult == UploadResultType.STEP_1_SUCCESS || videoResult == UploadResultType.STEP_2_SMALL_FAIL)
				startUploadVideoThumb2();
			else
				startUploadVideo2();
		} else {
			UploadUtils.log("UploadMediaHelperV2", "[upload_fromStep2toEnd] status no match.......something wrong !!!! (mVoiceStatus)=" + voiceResult +" (mPhotoStatus)="+photoResult);
		}
		UploadUtils.log("UploadMediaHelperV2", "[upload_fromStep2toEnd]: ==== done !!!!");
		UploadUtils.log("Upload Performance", "2. UploadMediaHelper.upload_fromStep2toEnd(); ======== end");
	}

	private void doPhase3Voice(String thumbnail, String mediaObject) {
		UploadUtils.log("UploadMediaHelperV2", "[do_phase3_voice]: ==== start");
		if (checkToAbort())
			return;
		String token = UserSession.getInstance().getToken();
		List<RequestParam> postParams = new ArrayList<RequestParam>();
		postParams.add(new RequestParam("token", token));
		postParams.add(new RequestParam("thumbnail", thumbnail));
		postParams.add(new RequestParam("original", mediaObject));

		UploadUtils.log("Upload Performance", "P3 completeUploadMedia() ==== start ");
		friendsClient.completeUploadMedia(voiceCompleteUrl, postParams, new FriendsClient.FriendsResponseCallback() {
			@Override
			public void onResponse(String method, String resource, String statusCode, String response) {
				// The step family depends on what follows the voice. With a message or photo the
				// voice counts as step 2 (STEP_2_*); otherwise it is the last step (STEP_3_*).
				// Retry dispatch matches on these values.
				voiceResult = hasMessage || hasPhoto ? UploadResultType.STEP_2_VOICE_FAIL : UploadResultType.STEP_3_VOICE_FAIL;
				failReason = FailReason.FAIL_VOICE_COMPLETE;
				if (statusCode == null) {
					UploadUtils.log("UploadMediaHelperV2", "[do_phase3_voice]: statuscode == null");
				} else {
					if (!statusCode.equals("200")) {
						UploadUtils.log("UploadMediaHelperV2", "[do_phase3_voice]: statusCode = " + statusCode);
					} else {
						UploadUtils.log("UploadMediaHelperV2", "[do_phase3_voice]: statusCode = 200 OK!!");
						if (parseMediaUploadVoiceComplete(response)) {
							voiceResult = hasMessage || hasPhoto ? UploadResultType.STEP_2_SUCCESS : UploadResultType.STEP_3_SUCCESS;
							failReason = FailReason.FAIL_NONE;
						}
					}
				}
				synchronized (friendsClient) {
					friendsClient.notify();
				}

				UploadUtils.log("Upload Performance", "P3 completeUploadMedia(); ==== end ");
			}
		});
		//wait here
		try {
			synchronized (friendsClient) {
				friendsClient.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			UploadUtils.logError("UploadMediaHelperV2", "[do_phase3_voice] InterruptedException =", e.getMessage());
		}
		UploadUtils.log("UploadMediaHelperV2", "[do_phase3_voice]: ==== done !!!");
	}

	private void uploadFromStep3ToEnd() {
		UploadUtils.log("Upload Performance", "3. UploadMediaHelper.upload_fromStep3toEnd(); ======== start");
		UploadUtils.log("UploadMediaHelperV2", "[upload_fromStep3toEnd]: Reason ="+failReason+" Voice = "+voiceResult+" Photo = "+photoResult+" Video = "+videoResult + " Video = "+videoResult);
		UploadUtils.log("UploadMediaHelperV2", "[upload_fromStep3toEnd]: ==== start");
		if (checkToAbort())
			return;

		// Voice resumes only from step 1 or a failure at its final complete step.
		// STEP_2_VOICE_FAIL is handled by uploadFromStep2ToEnd.
		if (hasVoice && (voiceResult == UploadResultType.STEP_1_SUCCESS || voiceResult == UploadResultType.STEP_3_VOICE_FAIL))
			startUploadVoice2();
		else if ((hasPhoto || hasDoodle) && (photoResult == UploadResultType.STEP_1_SUCCESS || photoResult == UploadResultType.STEP_3_SMALL_FAIL))
			startUploadSmall2();
		else if ((hasPhoto || hasDoodle) && (photoResult == UploadResultType.STEP_1_SUCCESS || photoResult == UploadResultType.STEP_3_BIG_FAIL))
			startUploadBig2();
		else if (hasVideo && (videoResult == UploadResultType.STEP_1_SUCCESS
				|| videoResult == UploadResultType.STEP_2_SMALL_FAIL || videoResult == UploadResultType.STEP_2_VIDEO_FAIL)
				){
			if(videoResult == UploadResultType.STEP_1_SUCCESS || videoResult == UploadResultType.STEP_2_SMALL_FAIL)
				startUploadVideoThumb2();
			else
				startUploadVideo2();
		} else {
			UploadUtils.log("UploadMediaHelperV2", "[upload_fromStep3toEnd] status no match.......something wrong !!!! (mVoiceStatus)=" + voiceResult +" (mPhotoStatus)="+photoResult);
		}

		UploadUtils.log("UploadMediaHelperV2", "[upload_fromStep3toEnd]: ==== done !!!!");
		UploadUtils.log("Upload Performance", "3. UploadMediaHelper.upload_fromStep3toEnd(); ======== end");
	}

}
