/*
 * Runs a challenge screen in one of two modes, chosen by whether the launching intent carries a
 * file path. Without one, it loads web content and passes events both ways between the page and
 * native code through WebHelper callbacks and BcEvent requests. With one, onResume builds a native
 * submission panel: ChallengeInfoTask fetches the challenge, decodes bitmaps and wires the form,
 * and the submit button starts a chain of RxJava Completables. The chain uploads the media, picks
 * or creates a selfie circle, creates the post and reports it to the challenge. Each stage writes
 * ids into activity fields that later stages read, so the stages must run in that order.
 */
package com.torletro.beautycircle.controller.activity

import android.animation.ObjectAnimator
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat

import com.torletro.beautycircle.Intents
import com.torletro.beautycircle.ResourceIds
import com.torletro.beautycircle.model.CircleBasic
import com.torletro.beautycircle.model.CircleType
import com.torletro.beautycircle.model.Event
import com.torletro.beautycircle.model.FileMetadata
import com.torletro.beautycircle.model.Post
import com.torletro.beautycircle.model.PostBase
import com.torletro.beautycircle.model.WebHelperStruct
import com.torletro.beautycircle.model.network.NetworkCircle
import com.torletro.beautycircle.model.network.NetworkEvent
import com.torletro.beautycircle.model.network.NetworkFile
import com.torletro.beautycircle.model.network.NetworkPost
import com.torletro.beautycircle.service.WritePostService
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.beautycircle.utility.WebHelper
import com.torletro.beautycircle.utility.MediaUtility
import com.torletro.beautycircle.utility.post.PostUtility
import com.torletro.beautycircle.utility.js.BcEvent
import com.torletro.beautycircle.controller.clflurry.ClickEvent
import com.renvivel.model.Model
import com.renvivel.utility.ImageUtils
import com.pf.common.utility.UriUtils
import com.pf.common.AppContext
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import com.pf.common.utility.NetworkErrorUtils
import com.pf.common.utility.PromisedTask
import com.pf.common.utility.ResUtils

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.Callable

import w.CenterInsideCompareView
import app.dialogs.AlertDialog

/**
 * Hosts the challenge web page and, when launched with a media file, a native submission form on
 * top of it; receives WebHelper results through the listener interface.
 */
class ChallengeActivity : WebViewerActivity(), WebHelper.WebHelperListener {

    private val logTag = "ChallengeActivity"

    /**
     * Inflated once into the preview container and kept, so a retried showSubmission does not
     * inflate the layout a second time.
     */
    private var submissionView: View? = null
    private var challengeId: Long? = null
    /**
     * Optional before image used for the comparison; stays null when the BeforeFilePath extra is
     * missing or empty.
     */
    private var beforeUri: Uri? = null
    private var fileUri: Uri? = null
    /**
     * Server file ids filled in by the upload stages: photoFileId becomes the post attachment,
     * while originalFileId and selectionFileId are passed to submitChallenge.
     */
    private var photoFileId: Long? = null
    private var originalFileId: Long? = null
    private var selectionFileId: Long? = null
    /**
     * Attachments built from the local uris just before they are uploaded; selectionUpload is only
     * built when the before image is included.
     */
    private var photoUpload: NetworkFile.Attachment? = null
    private var selectionUpload: NetworkFile.Attachment? = null
    /**
     * JSON metadata returned by the video upload service; it stays null for photo submissions, so
     * photo attachments carry no metadata.
     */
    private var fileMetadata: String? = null
    private var post: Post? = null
    private var postId: Long? = null
    private var circleId: Long? = null
    /**
     * True while the submit chain runs, so a resume in the middle of an upload does not rebuild
     * the form.
     */
    private var submitting = false
    /**
     * Recomputed from the challenge info; true only when the challenge is comparable and a before
     * uri exists.
     */
    private var showCompare = true
    /**
     * Set once the challenge info arrives and the form is built; pause, resume and destroy all
     * check it first.
     */
    private var viewReady = false
    private var isVideo = false
    /**
     * Binding state for the video upload service; releaseWriteService clears all three together.
     */
    private var writeService: WritePostService? = null
    private var writeCallback: WritePostService.UploadCallback? = null
    private var serviceConnection: ServiceConnection? = null
    private var videoUrl: String? = null
    /**
     * Pause bookkeeping: wasPlaying asks onResume to restart the video, while resumeVideo makes
     * the next switch click skip its visibility change.
     */
    private var wasPlaying = false
    private var resumeVideo = false

    /**
     * Exposed to page scripts under the lowercase product code; getSession forwards the JSON it
     * receives unchanged to WebHelper.sendCountlyEvent.
     */
    inner class SessionBridge {
        @JavascriptInterface
        fun getSession(json: String) {
            WebHelper.sendCountlyEvent(json)
        }
    }

    /**
     * A non-empty FilePath extra selects submission mode, and the form is then built later in
     * onResume; otherwise the web page loads at once and the companion active flag is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWebView()
        val beforePath = intent?.extras?.getString("BeforeFilePath")
        val filePath = intent?.extras?.getString("FilePath")
        if (!TextUtils.isEmpty(filePath)) {
            // An empty or missing before path becomes null, and that later turns the comparison
            // off.
            beforeUri = UriUtils.normalize((if (!TextUtils.isEmpty(beforePath)) Uri.parse(beforePath) else null))
            fileUri = UriUtils.normalize(Uri.parse(filePath))
            // ChallengeId arrives as a string and is parsed with toLong, so a non-numeric value
            // throws NumberFormatException here.
            challengeId = intent.getStringExtra("ChallengeId")?.toLong()
        } else {
            active = true
            loadContent(savedInstanceState)
        }
    }

    /**
     * Shared by both modes: toolbar shown, shadow line hidden, pull-to-refresh disabled, and page
     * text fixed at 100 percent with no zoom controls.
     */
    private fun setupWebView() {
        setToolbarVisible(true)
        hideShadowLine(true)
        pullToRefreshLayout?.isEnabled = false
        webView?.settings?.textZoom = 100
        webView?.settings?.displayZoomControls = false
        webView?.settings?.builtInZoomControls = false
    }

    private fun hideShadowLine(hide: Boolean) {
        shadowLine?.visibility = if (hide)
            View.INVISIBLE
        else
            View.VISIBLE
    }

    /**
     * A target extra in a new intent is passed on to the already loaded page rather than starting
     * a fresh screen.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.getStringExtra("target")?.let {
            goToTarget(it)
        }
    }

    /**
     * Sends an nf.bc.goto.target app request carrying the target and a true flag through the web
     * bridge.
     */
    private fun goToTarget(target: String) {
        val request = WebHelperStruct.BcEventAppRequest("nf.bc.goto.target", WebHelperStruct.GoToTarget(target, true))
        BcEvent.send(webBridge, request)
    }

    /**
     * The session bridge is added before loadWebContent, because an interface added through
     * addJavascriptInterface only becomes visible to the page on its next load.
     */
    private fun loadContent(savedInstanceState: Bundle?) {
        initLayout()
        initWebViewSettings()
        webView?.addJavascriptInterface(SessionBridge(), PackageUtils.getLowerProductCode())
        loadWebContent(savedInstanceState, false)
    }

    /**
     * Shows the preview container, inflates the form into it once, records whether the file is a
     * video and shows the waiting dialog; the UI is completed by ChallengeInfoTask when the info
     * request resolves.
     */
    private fun showSubmission() {
        val container = findViewById<ViewGroup>(ResourceIds.Id.layout_preview_container)!!
        container.visibility = View.VISIBLE
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        if (submissionView == null)
            submissionView = inflater.inflate(ResourceIds.LayoutRes.bc_view_challenge_submission, container, true)
        isVideo = MediaUtility.isVideo(fileUri)
        showWaitingDialog()

        // Both locals stay null: the task keeps and fills its own copies, and onDone passes those
        // copies on.
        var beforeImage: Bitmap? = null
        var fileImage: Bitmap? = null
        // Requires challengeId, which onCreate sets in submission mode before onResume calls this
        // method.
        NetworkEvent.getChallengeInfo(challengeId!!).then(ChallengeInfoTask(this, beforeImage, fileImage))
    }

    /**
     * Video submissions go to the companion player with the form's views; photos go to the compare
     * view. The callable returns resumeVideo once and then clears it, so at most one later switch
     * click skips its visibility change.
     */
    private fun showChallengeImages(beforeImage: Bitmap?, fileImage: Bitmap?, isVideo: Boolean) {
        if (isVideo) {
            playCompareVideo(beforeImage, fileUri, showCompare, findViewById(ResourceIds.Id.challenge_video_view)!!,
                findViewById(ResourceIds.Id.challenge_video_place_holder)!!, findViewById(ResourceIds.Id.challenge_image)!!,
                findViewById(ResourceIds.Id.challenge_video_switch)!!, findViewById(ResourceIds.Id.challenge_selection)!!,
                findViewById<LinearLayout>(ResourceIds.Id.challenge_checkbox_layout), Callable {
                    // Skip the visibility toggle once after the video was stopped in onPause
                    if (resumeVideo) {
                        resumeVideo = false
                        true
                    } else false
                })
        } else {
            showCompareImages(beforeImage, fileImage)
        }
    }

    /**
     * Resets the compare view, then either shows a labelled before/after pair whose checkbox turns
     * the comparison on and off, or shows only the after image with the checkbox row hidden.
     */
    private fun showCompareImages(beforeImage: Bitmap?, fileImage: Bitmap?) {
        findViewById<CenterInsideCompareView>(ResourceIds.Id.challenge_image)!!.reset()
        if (showCompare && beforeImage != null) {
            findViewById<CenterInsideCompareView>(ResourceIds.Id.challenge_image)!!.setImages(beforeImage, fileImage)
            findViewById<CenterInsideCompareView>(ResourceIds.Id.challenge_image)!!.setLabels(
                ResUtils.getString(ResourceIds.StringRes.challenge_compare_before_text),
                ResUtils.getString(ResourceIds.StringRes.challenge_compare_after_text))
            findViewById<CenterInsideCompareView>(ResourceIds.Id.challenge_image)!!.enableCompare()
            findViewById<LinearLayout>(ResourceIds.Id.challenge_checkbox_layout)!!.setOnClickListener {
                findViewById<View>(ResourceIds.Id.challenge_checkbox)!!.isSelected = !findViewById<View>(ResourceIds.Id.challenge_checkbox)!!.isSelected
                if (findViewById<View>(ResourceIds.Id.challenge_checkbox)!!.isSelected) {
                    findViewById<CenterInsideCompareView>(ResourceIds.Id.challenge_image)!!.enableCompare()
                } else {
                    findViewById<CenterInsideCompareView>(ResourceIds.Id.challenge_image)!!.disableCompare()
                }
            }
        } else {
            // Only the after image is shown here, so fileImage must be non-null when the
            // comparison is off.
            findViewById<CenterInsideCompareView>(ResourceIds.Id.challenge_image)!!.setImages(fileImage!!, null)
            findViewById<LinearLayout>(ResourceIds.Id.challenge_checkbox_layout)!!.visibility = View.GONE
        }
    }

    /**
     * Builds the photo upload chain. The first action runs at subscription and builds the
     * attachments; each upload is deferred so that it reads photoUpload only after that action has
     * assigned it. The same attachment is uploaded twice, once for photoFileId and once for
     * originalFileId, and the optional before image follows last.
     */
    private fun uploadPhotosCompletable(): Completable {
        var before = Completable.fromAction {
            photoUpload = NetworkFile.createAttachment(fileUri, ImageUtils.CompressSetting.PostPhoto)
            // The before image is attached only when the comparison is shown and its checkbox is
            // ticked.
            if (showCompare && findViewById<View>(ResourceIds.Id.challenge_checkbox)!!.isSelected)
                selectionUpload = NetworkFile.createAttachment(beforeUri, ImageUtils.CompressSetting.PostPhoto)
        }
        var cmp = before.andThen(Completable.defer {
            NetworkFile.uploadFile(AccountManager.getAccountToken(),
                NetworkFile.FileType.Photo,
                photoUpload).then(object : PromisedTask<NetworkFile.UploadFileResult, Any, Unit>() {
                override fun run(uploadFileResult: NetworkFile.UploadFileResult) {
                    photoFileId = uploadFileResult.fileId
                }
            }).toCompletable()
        })
        cmp = cmp.andThen(Completable.defer {
            NetworkFile.uploadFile(AccountManager.getAccountToken(),
                NetworkFile.FileType.Photo,
                photoUpload).then(object : PromisedTask<NetworkFile.UploadFileResult, Any, Unit>() {
                override fun run(uploadFileResult: NetworkFile.UploadFileResult) {
                    originalFileId = uploadFileResult.fileId
                }
            }).toCompletable()
        })
        cmp = cmp.andThen(uploadOriginalPhoto())
        return cmp
    }

    /**
     * Builds the video upload chain. A Completable.create binds WritePostService, and the service
     * callback completes or fails it; the chain fails at once if a service is already held. After
     * the video, a photo is uploaded for originalFileId when a cover image exists, and the before
     * image is then prepared and uploaded.
     */
    private fun bindWriteServiceCompletable(): Completable {
        var before = Completable.create { emitter ->
            if (writeService != null) {
                emitter.onError(Throwable("Service exists"))
                return@create
            }
            serviceConnection = object : ServiceConnection {
                override fun onServiceConnected(className: ComponentName, iBinder: IBinder) {
                    val binder = iBinder as WritePostService.LocalBinder
                    val service = binder.getService()
                    // The companion object's hash code is the key for both the callback
                    // registration and the upload, so the service can match the result to this
                    // callback.
                    service.registerCallback(ChallengeActivity.Companion.hashCode(), writeCallback)
                    service.uploadFromUri(ChallengeActivity.Companion.hashCode(), fileUri)
                    writeService = service
                }

                override fun onServiceDisconnected(className: ComponentName) {
                    releaseWriteService()
                }
            }
            // Assigned before bindService runs, so writeCallback is already set when
            // onServiceConnected registers it.
            writeCallback = object : WritePostService.UploadCallback {
                override fun onSuccess(id: Long?, meta: String) {
                    photoFileId = id
                    fileMetadata = meta
                    // redirectUrl from the parsed metadata becomes videoUrl for submitChallenge;
                    // it stays null when the metadata has none.
                    videoUrl = Model.fromJson(FileMetadata::class.java, meta).redirectUrl?.toString()
                    // The service is released before the emitter is signalled, so the rest of the
                    // chain runs with the binding already cleared.
                    releaseWriteService()
                    emitter.onComplete()
                }

                override fun onFailure() {
                    releaseWriteService()
                    emitter.onError(Throwable("Upload fail"))
                }
            }
            val intent = Intent(this, WritePostService::class.java)
            // BIND_AUTO_CREATE starts the service if needed; the upload itself only begins in
            // onServiceConnected.
            bindService(intent, serviceConnection!!, Context.BIND_AUTO_CREATE)
        }
        var cmp = before.andThen(Completable.defer {
            // With no cover image, the video's own file id serves as originalFileId and nothing
            // else is uploaded here.
            if (MediaUtility.getCoverImage(AppContext.get(), fileUri) == null) {
                originalFileId = photoFileId
                Completable.complete()
            } else {
                photoUpload = NetworkFile.createAttachment(fileUri, ImageUtils.CompressSetting.PostPhoto)
                NetworkFile.uploadFile(AccountManager.getAccountToken(),
                    NetworkFile.FileType.Photo,
                    photoUpload).then(object : PromisedTask<NetworkFile.UploadFileResult, Any, Unit>() {
                    override fun run(uploadFileResult: NetworkFile.UploadFileResult) {
                        originalFileId = uploadFileResult.fileId
                    }
                }).toCompletable()
            }
        })
        before = cmp.andThen(Completable.fromAction {
            if (showCompare && findViewById<View>(ResourceIds.Id.challenge_checkbox)!!.isSelected)
                selectionUpload = NetworkFile.createAttachment(beforeUri, ImageUtils.CompressSetting.PostPhoto)
        })
        cmp = before.andThen(uploadOriginalPhoto())
        return cmp
    }

    /**
     * Uploads selectionUpload and stores its id in selectionFileId, or completes at once when the
     * before image is not included. The checkbox is read when the chain is built, but the upload
     * is deferred until the chain reaches this stage.
     */
    private fun uploadOriginalPhoto(): Completable {
        return if (!showCompare || !findViewById<View>(ResourceIds.Id.challenge_checkbox)!!.isSelected) Completable.complete() else
            Completable.defer {
                NetworkFile.uploadFile(AccountManager.getAccountToken(),
                    NetworkFile.FileType.Photo,
                    selectionUpload).then(object : PromisedTask<NetworkFile.UploadFileResult, Any, Unit>() {
                    override fun run(uploadFileResult: NetworkFile.UploadFileResult) {
                        selectionFileId = uploadFileResult.fileId
                    }
                }).toCompletable()
            }
    }

    /**
     * Resolves circleId with blocking get calls on the subscribing thread. A circle whose
     * defaultType is SELFIE comes first; failing that, the last circle whose type id matches the
     * SELFIE type. If neither exists, a circle of that type is created and read back. Example:
     * circles A (no default type, type id 7) and B (defaultType SELFIE) with SELFIE type id 7
     * gives B.
     */
    private fun selectCircleCompletable(): Completable {
        return Completable.fromAction {
            val userId = AccountManager.getUserId()
            var circle: CircleBasic? = null
            if (userId != null) {
                val circles = NetworkCircle.listCircles(userId, userId).get()
                // A null list or null results throws IllegalStateException, which fails the whole
                // submit chain.
                checkNotNull(circles?.results)
                val selfieType = CircleType.findByDefaultType("SELFIE").get()
                val selfieTypeId = selfieType?.id
                var secondarySelfieCircle: CircleBasic? = null
                for (c in circles!!.results!!) {
                    if (c != null) {
                        if (c.defaultType != null && c.defaultType == "SELFIE") {
                            circle = c
                        } else if (selfieTypeId != null && c.circleTypeId != null && c.circleTypeId!! == selfieTypeId) {
                            secondarySelfieCircle = c
                        }
                    }
                }
                if (circle == null)
                    circle = secondarySelfieCircle
                if (circle == null && selfieType != null) {
                    // Creates the circle under the type's name, then queries it back by its new id
                    // and takes the first result.
                    val circleResult = NetworkCircle.createCircle(AccountManager.getAccountToken(), selfieType.circleTypeName, null, selfieType.id, false).get()
                    val result = NetworkCircle.queryCircle(circleResult.circleId, userId, userId).get()
                    circle = result.results!![0]
                }
            }
            // With no signed-in user id, or with no circle and no SELFIE type, circle is still
            // null here and the chain fails.
            circleId = circle!!.id
        }
    }

    /**
     * Builds the post from the edited title, the pre-fill description, the chosen circle and a
     * single attachment holding photoFileId and its metadata. The create call is deferred so it
     * sends the post only after it has been built.
     */
    private fun createPostCompletable(fill: Event.PostPreFill): Completable {
        return Completable.fromAction {
            post = Post()
            post!!.title = findViewById<EditText>(ResourceIds.Id.challenge_edit)!!.text.toString()
            post!!.content = fill.desc
            post!!.circleIds = ArrayList()
            post!!.circleIds?.add(circleId)
            val postAttachments = PostBase.PostAttachments()
            postAttachments.files = java.util.ArrayList<PostBase.PostAttachmentFile>()
            val postAttachmentFile = PostBase.PostAttachmentFile()
            postAttachmentFile.fileId = photoFileId
            postAttachmentFile.metadata = fileMetadata
            postAttachments.files?.add(postAttachmentFile)
            post!!.attachments = postAttachments
        }.andThen(Completable.defer {
            // The post type follows the media kind: VIDEO for videos, NORMAL for photos.
            val type = if (isVideo) "VIDEO" else "NORMAL"
            PostUtility.createPost(AccountManager.getAccountToken(), "native_posting", type, post, null).then(object : PromisedTask<NetworkPost.CreatePostsResult, Any, Unit>() {
                override fun run(result: NetworkPost.CreatePostsResult) {
                    postId = result.mainPost?.postId
                }
            }).toCompletable()
        })
    }

    /**
     * Last stage: links the new post, the file ids and the video url to the challenge.
     * originalFileId must already be set by an upload stage.
     */
    private fun updateEventCompletable(): Completable {
        return Completable.fromAction {
            NetworkEvent.submitChallenge(AccountManager.getAccountToken(), challengeId!!, postId, selectionFileId, originalFileId!!, videoUrl)
        }
    }

    /**
     * Guarded by writeService, so the calls from the upload callback, from a service disconnect
     * and from onDestroy stop and unbind the service only once.
     */
    fun releaseWriteService() {
        if (writeService != null) {
            stopService(Intent(this, WritePostService::class.java))
            unbindService(serviceConnection!!)
            writeService = null
            serviceConnection = null
            writeCallback = null
        }
    }

    /**
     * When a video form is shown, the placeholder covers the video. If the video was playing, the
     * still image is shown and playback pauses, to resume in onResume. If it was not playing,
     * resumeVideo is set for the next switch click.
     */
    override fun onPause() {
        super.onPause()
        if (viewReady && isVideo) {
            findViewById<View>(ResourceIds.Id.challenge_video_place_holder)!!.visibility = View.VISIBLE
            wasPlaying = findViewById<VideoView>(ResourceIds.Id.challenge_video_view)?.isPlaying ?: false
            resumeVideo = !wasPlaying
            if (wasPlaying) {
                findViewById<CenterInsideCompareView>(ResourceIds.Id.challenge_image)!!.visibility = View.VISIBLE
                findViewById<VideoView>(ResourceIds.Id.challenge_video_view)?.pause()
            }
        }
    }

    override fun onResume() {
        // Builds the form on the first resume in submission mode; because viewReady stays false
        // after a failed info request, a later resume tries again.
        if (fileUri != null && !submitting && !viewReady) {
            showSubmission()
            // The checkbox exists here because the inflate in showSubmission is synchronous, so
            // the before image starts out selected.
            findViewById<View>(ResourceIds.Id.challenge_checkbox)!!.isSelected = true
        }
        // Restarts only the playback that onPause itself interrupted, then clears the flag.
        if (viewReady && isVideo && wasPlaying) {
            wasPlaying = false
            findViewById<VideoView>(ResourceIds.Id.challenge_video_view)?.start()
        }
        // Registered on every resume; it is removed only in onDestroy.
        WebHelper.addListener(this)
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The active flag is cleared only when no submission form was built.
        if (!viewReady)
            active = false
        WebHelper.removeListener(this)
        releaseWriteService()
        findViewById<CenterInsideCompareView>(ResourceIds.Id.challenge_image)?.reset()
    }

    /**
     * Handles results from WebHelper by deep link type. For layout, the result "true" hides the
     * toolbar and the shadow line, and "false" shows both. Any unknown type marks the result
     * consumed and forwards the model to the page.
     */
    override fun onResult(result: String, deepLinkType: String, model: Model?) {
        when (deepLinkType) {
            "layout" -> {
                setToolbarVisible(!result.toBoolean())
                hideShadowLine(result.toBoolean())
            }
            "action_back" -> {
                // When this screen is the task root, the main tab opens on discovery first, so
                // going back does not leave an empty task.
                if (isTaskRoot)
                    Intents.openMainTab(this, MainActivity.TabPage.DISCOVERY)
                finish()
            }
            "web_ready" -> {
                webBridge?.markReady()
            }
            else -> {
                consumed = true
                webBridge?.let {
                    BcEvent.send(it, model)
                }
            }
        }
    }

    /**
     * Handles a url natively when its scheme equals the lowercase product code and its host is
     * present and is not action; every other url, including that scheme with host action, goes to
     * the default handling.
     */
    override fun shouldOverrideUrl(webview: WebView?, url: String?): Boolean {
        val uri = Uri.parse(url)
        val scheme = uri.scheme
        val host = uri.host
        if (PackageUtils.getLowerProductCode() == scheme && host != null && host != "action") {
            WebHelper.handleUri(this, host, uri)
            return true
        }
        return super.shouldOverrideUrl(webview, url)
    }

    override fun isRefreshable(): Boolean {
        return true
    }

    /**
     * Runs when the challenge info request resolves. run decides on the comparison and decodes the
     * bitmaps; onDone fills the form and wires the submit flow using those bitmaps.
     */
    inner class ChallengeInfoTask(private val activity: ChallengeActivity,
                                  private var beforeBitmap: Bitmap?,
                                  private var fileBitmap: Bitmap?
    ) : PromisedTask<NetworkEvent.ChallengeInfoResult?, Any?, NetworkEvent.ChallengeInfoResult?>() {
        override fun run(info: NetworkEvent.ChallengeInfoResult?): NetworkEvent.ChallengeInfoResult? {
            // Example: comparable true with no before uri gives false; comparable missing gives
            // false.
            showCompare = (info?.result?.comparable ?: false) && beforeUri != null
            if (showCompare)
                beforeBitmap = ImageUtils.decodeBitmap(activity, beforeUri)
            // Videos are played from their uri, so only a photo is decoded as a bitmap.
            if (!isVideo)
                fileBitmap = ImageUtils.decodeBitmap(activity, fileUri)
            return info
        }

        override fun onDone(info: NetworkEvent.ChallengeInfoResult?) {
            dismissWaitingDialog()
            // Set even when info is null, so from then on pause and resume treat the form as
            // built.
            viewReady = true
            info?.result?.let { result ->
                findViewById<TextView>(ResourceIds.Id.challenge_titile)!!.text = result.title
                // The underline starts black; the watcher below turns it to the highlight color
                // whenever the field becomes empty.
                DrawableCompat.setTint(findViewById<EditText>(ResourceIds.Id.challenge_edit)!!.background,
                        ResUtils.getColorCompat(ResourceIds.ColorRes.bc_color_black))
                // The pre-fill title is both the starting text and the hint, so clearing the field
                // still shows the suggestion.
                findViewById<EditText>(ResourceIds.Id.challenge_edit)!!.setText(result.postPreFill.title)
                findViewById<EditText>(ResourceIds.Id.challenge_edit)!!.hint = result.postPreFill.title
                findViewById<EditText>(ResourceIds.Id.challenge_edit)!!.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        if (!TextUtils.isEmpty(s))
                            DrawableCompat.setTint(findViewById<EditText>(ResourceIds.Id.challenge_edit)!!.background,
                                    ResUtils.getColorCompat(ResourceIds.ColorRes.bc_color_black))
                        else
                            DrawableCompat.setTint(findViewById<EditText>(ResourceIds.Id.challenge_edit)!!.background,
                                    ResUtils.getColorCompat(ResourceIds.ColorRes.bc_color_main_edit_highlightborder))
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
                findViewById<ImageView>(ResourceIds.Id.challenge_cancel)!!.setOnClickListener {
                    finish()
                }
                findViewById<ConstraintLayout>(ResourceIds.Id.challenge_main_layout)!!.setOnClickListener {
                    hideSoftKeyboard()
                }
                showChallengeImages(beforeBitmap, fileBitmap, isVideo)

                findViewById<TextView>(ResourceIds.Id.challenge_submit)!!.setOnClickListener {
                    ClickEvent.send("challenge_submission")

                    // Submitting requires a signed-in account; error and cancel leave the form
                    // unchanged.
                    AccountManager.login(AccountManager.LoginRequest.Builder(activity, object : AccountManager.AccountCallback {
                        override fun onError() {
                        }

                        override fun onSuccess(uid: String?) {
                            // An empty title only highlights the field, and no upload starts.
                            if (TextUtils.isEmpty(findViewById<EditText>(ResourceIds.Id.challenge_edit)!!.text)) {
                                DrawableCompat.setTint(findViewById<EditText>(ResourceIds.Id.challenge_edit)!!.background,
                                        ResUtils.getColorCompat(ResourceIds.ColorRes.bc_color_main_edit_highlightborder))
                                return
                            }

                            submitting = true
                            showWaitingDialog()
                            // Only the first stage depends on the media kind; the stages after it
                            // are shared.
                            val submit: Completable = if (isVideo)
                                    bindWriteServiceCompletable()
                                else uploadPhotosCompletable()

                            // The order carries data forward: uploads set the file ids, the circle
                            // stage sets circleId for the post, and the post stage sets postId for
                            // the challenge. subscribeOn moves the blocking calls off the main
                            // thread, and observeOn returns the callbacks to it for UI work.
                            submit.andThen(selectCircleCompletable())
                                .andThen(createPostCompletable(result.postPreFill))
                                .andThen(updateEventCompletable())
                                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                                .doOnError { error: Throwable ->
                                    Log.e(logTag, "submit error" + error)
                                    // Network failures show the network error view; every other
                                    // failure shows a generic alert.
                                    if (error is PromisedTask.TaskError && NetworkErrorUtils.isNetworkError(error.errorCode)) {
                                        showNetworkError(false)
                                        return@doOnError
                                    }
                                    val msg = resources.getString(ResourceIds.StringRes.challenge_submission_error)
                                    showAlertDialog(AlertDialog.StyledBuilder(activity).useNoTitleStyle().setPositiveButton(ResourceIds.StringRes.bc_dialog_button_ok, null).setMessage(msg))
                                }.doOnComplete {
                                    // Opens the new post, passing the before uri only when the
                                    // before image was included in the submission.
                                    Intents.startPostActivity(activity, "challenge", challengeId, postId, if (showCompare && findViewById<View>(ResourceIds.Id.challenge_checkbox)!!.isSelected) beforeUri else null, fileUri)
                                    finish()
                                }.doFinally(Action {
                                    submitting = false
                                    dismissWaitingDialog()
                                }).subscribe(Functions.EMPTY_ACTION, Functions.ERROR_CONSUMER)
                        }

                        override fun onCancel() {
                        }

                    }).setTitle(ResUtils.getString(ResourceIds.StringRes.challenge_sign_in_join)).build())
                }
            }
        }

        /**
         * Only logs and hides the dialog; viewReady stays false, so the next onResume requests the
         * info again.
         */
        override fun onError(errCode: Int) {
            Log.e(logTag, "getChallengeInfo: $errCode")
            dismissWaitingDialog()
        }
    }

    /**
     * active is stored in the companion, so isActive answers for the class as a whole rather than
     * for one instance.
     */
    companion object {
        private var active = false
        fun isActive() = active

        /**
         * Starts looping playback of fileUri with the compare image hidden and the placeholder on
         * top until the first frame renders. The before/after switch is set up only when a before
         * bitmap is shown; otherwise the checkbox is hidden.
         */
        fun playCompareVideo(image: Bitmap?, fileUri: Uri?, showCompare: Boolean, videoView: VideoView, videoPlaceHolder: View, challengeImage: CenterInsideCompareView, challengeSwitch: View, challengeSelection: View, checkbox: View?, isSkipCheckVisibility: Callable<Boolean>) {
            videoView.setVideoURI(fileUri)
            challengeImage.visibility = View.INVISIBLE
            videoPlaceHolder.visibility = View.VISIBLE
            videoView.visibility = View.VISIBLE
            // Called before the player is prepared; VideoView records the start request and begins
            // playback once preparation finishes.
            videoView.start()
            videoView.setOnPreparedListener {
                mp ->
                mp.setOnInfoListener { mp, what, extra ->
                    when (what) {
                        // The first rendered frame removes the placeholder, so no blank surface
                        // shows while the video loads.
                        MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                            videoPlaceHolder.visibility = View.GONE
                            challengeImage.visibility = View.INVISIBLE
                            true
                        }
                        else -> false
                    }
                }
                mp.isLooping = true
            }

            if (showCompare && image != null)
                setupCompareView(image, videoView, videoPlaceHolder, challengeImage, challengeSwitch, challengeSelection, checkbox, isSkipCheckVisibility)
            else if (checkbox != null)
                checkbox.visibility = View.GONE
        }

        private fun setupCompareView(image: Bitmap, videoView: VideoView, videoPlaceHolder: View, challengeImage: CenterInsideCompareView, challengeSwitch: View, challengeSelection: View, checkbox: View?, isSkipCheckVisibility: Callable<Boolean>) {
            // The compare view needs its size, so wait for the first layout pass
            if (challengeImage.width == 0 || challengeImage.height == 0) {
                challengeImage.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removed before the retry, so the setup runs only once, on the first
                        // layout pass.
                        challengeImage.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        setupCompareView(image, videoView, videoPlaceHolder, challengeImage, challengeSwitch, challengeSelection, checkbox, isSkipCheckVisibility)
                    }
                })
                return
            }

            challengeImage.reset()
            // The compare view holds only the before bitmap; the after side is the video playing
            // behind it.
            challengeImage.setImages(image, null)

            challengeSwitch.visibility = View.VISIBLE
            // Shared by the switch and checkbox listeners: true means the video is showing, false
            // means the before image is showing.
            var showBefore = true
            challengeSwitch.setOnClickListener {
                showBefore = !showBefore
                // When the callable reports a skip, the visibility toggle is left out for this
                // click but the playback and the slide still run.
                if (!isSkipCheckVisibility.call()) {
                    challengeImage.visibility = if (showBefore) View.INVISIBLE else View.VISIBLE
                    videoPlaceHolder.visibility = if (showBefore) View.GONE else View.VISIBLE
                }
                if (showBefore)
                    videoView.start()
                else
                    videoView.pause()
                // Example: switching back to the video slides the selection from minus the t84dp
                // width to 0 over 200 ms; switching to the image slides it the other way.
                var fromXDelta = if (showBefore) -ResUtils.dimenPx(ResourceIds.DimenRes.t84dp).toFloat() else 0.0f
                var toXDelta = if (showBefore) 0.0f else -ResUtils.dimenPx(ResourceIds.DimenRes.t84dp).toFloat()
                val fadeAnimator = ObjectAnimator.ofFloat(challengeSelection, View.TRANSLATION_X, fromXDelta, toXDelta)
                fadeAnimator.duration = 200
                fadeAnimator.start()
            }

            if (checkbox == null)
                return
            // Unticking while the before image is showing first clicks the switch to return to the
            // video, then hides the switch, so the still image is never left on screen without a
            // control.
            checkbox.setOnClickListener {
                checkbox.isSelected = !checkbox.isSelected
                if (checkbox.isSelected) {
                    challengeSwitch.visibility = View.VISIBLE
                } else {
                    if (!showBefore)
                        challengeSwitch.performClick()
                    challengeSwitch.visibility = View.INVISIBLE
                }
            }
        }
    }
}
