/*
 * Shows a star rating card. The first star tap slides open a confirm panel, and its wording
 * follows the rating. With four or five stars the confirm button opens the store page; with fewer
 * it opens the feedback screen. Either path marks the user as having rated and reports a
 * RatingCardEvent before the dialog closes. The rating state lives in fields shared by the click
 * handlers, and onCreate wires the views before any handler can run. The send methods are open so
 * subclasses can change what is reported.
 */
package com.torletro.beautycircle.view.widgetpool.common

import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import app.dialogs.BaseDialog
import com.torletro.beautycircle.BcPreferences
import com.torletro.beautycircle.BeautyCircleResourceIds
import com.torletro.beautycircle.Intents
import com.torletro.beautycircle.LayoutRes
import com.torletro.beautycircle.StringResourceIds
import com.torletro.beautycircle.controller.activity.EditFeedbackActivity
import com.torletro.beautycircle.controller.clflurry.RatingCardEvent
import com.pf.common.android.PackageUtils
import com.pf.common.utility.LifecycleFilter
import com.pf.common.utility.Log
import com.pf.common.utility.ResUtils
import java.util.concurrent.atomic.AtomicBoolean

open class RateUsDialog2(activity: Activity, weak: Boolean, private val source: String, private val titleRes: Int) : BaseDialog(activity, LayoutRes.dialog_rate_us_layout, 0) {
    private lateinit var titleTextView: TextView
    private lateinit var starDisplayPanel: LinearLayout
    private lateinit var confirmPanel: LinearLayout
    private lateinit var confirmBtn: TextView
    private lateinit var confirmDescView: TextView
    /**
     * Zero-based index of the tapped star, -1 until one is tapped; reported values add one, so no
     * choice reports 0 and the third star reports 3.
     */
    private var rating = -1
    private var isHighRating: Boolean = false
    /**
     * Lets the confirm panel open only on the first star tap; later taps only change its texts.
     */
    private val animationStarted = AtomicBoolean(false)
    /**
     * Natural height of the confirm panel, captured on its first layout before it is collapsed to
     * zero; it is the target of the open animation.
     */
    private var panelHeight: Int = 0

    private fun startConfirmAnimation() {
        // Grows the panel from 0 to the measured height over 300 ms by reassigning the layout
        // params on each frame, which requests a new layout.
        val confirmContainerAnim = ValueAnimator.ofInt(0, panelHeight).apply {
            addUpdateListener {
                confirmPanel.layoutParams = confirmPanel.layoutParams.apply {
                    height = it.animatedValue as Int
                }
            }
            duration = 300
        }
        confirmContainerAnim.start()
    }

    private fun updateConfirmTexts(isHighRating: Boolean) {
        confirmBtn.text = ResUtils.getString(
            if (isHighRating)
                StringResourceIds.rate_us_dialog_positive
            else
                StringResourceIds.rate_us_dialog_negative
        )
        confirmDescView.text =
            ResUtils.getString(
                if (isHighRating)
                    StringResourceIds.rate_us_dialog_sub_desc
                else
                    StringResourceIds.star_dialog_lower_rate_desc
            )

        if (animationStarted.compareAndSet(false, true)) {
            startConfirmAnimation()
        }
    }

    private fun updateStarDisplay(rating: Int) {
        // Stars up to and including the tapped index are selected; for example, rating 2 gives
        // showCount 3, which selects children 0, 1 and 2 and clears the rest.
        val showCount = rating + 1
        // select the first showCount children
        for (i in 0 until showCount) {
            starDisplayPanel.getChildAt(i).isSelected = true
        }
        // deselect the rest
        if (showCount < starDisplayPanel.childCount) {
            for (i in showCount until starDisplayPanel.childCount) {
                starDisplayPanel.getChildAt(i).isSelected = false
            }
        }
    }

    private fun setupConfirmPanel() {
        confirmPanel = findViewById(BeautyCircleResourceIds.confirmBottomPanel)!!
        confirmBtn = confirmPanel.findViewById(BeautyCircleResourceIds.confirmBtn)!!
        confirmBtn.setOnClickListener {
            // Converts the zero-based index into the star count passed to the feedback screen and
            // the events.
            val rate = rating + 1
            if (isHighRating) {
                // The rated flag and the write_review event are recorded only when the store page
                // actually opened; a failure is only logged.
                if (PackageUtils.openStorePage(activity, PackageUtils.getYmkPackageName(), "", "")) {
                    BcPreferences.getPrefs().putBooleanIfChanged("PREF_KEY_HAS_RATE", true)
                    sendWriteReviewEvent(rate)
                } else {
                    Log.i("RateUsDialog", "RateUsButton#onClick startActivity exception")
                }
            } else {

                val act = activity
                // Feedback opens only while the activity is active; otherwise nothing is recorded,
                // but the dialog still closes below.
                if (LifecycleFilter.isActivityActive(act)) {
                    Intents.startEditFeedback(act, 0, EditFeedbackActivity.getFeedbackConfig(), rate)
                    BcPreferences.getPrefs().putBooleanIfChanged("PREF_KEY_HAS_RATE", true)
                    sendFeedbackEvent(rate)
                }
            }
            // Runs on every path, so any tap on the confirm button closes the dialog.
            dismiss()
        }
        confirmDescView = confirmPanel.findViewById(BeautyCircleResourceIds.confirmDesc)!!

        // get the height and collapse the view
        confirmPanel.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed at once so the height is captured only on the first layout; later
                // layouts, including those the animation triggers, would otherwise reset the panel
                // to zero.
                confirmPanel.viewTreeObserver.removeOnGlobalLayoutListener(this)
                panelHeight = confirmPanel.height
                confirmPanel.layoutParams = confirmPanel.layoutParams.apply {
                    height = 0
                }
            }
        })
    }

    private fun setupStarPanel() {
        val starDescView = findViewById<TextView>(BeautyCircleResourceIds.starDescText)!!
        starDisplayPanel = findViewById(BeautyCircleResourceIds.starDisplayPanel)!!
        for (i in 0 until starDisplayPanel.childCount) {
            val child = starDisplayPanel.getChildAt(i)
            // The tag holds the child index, which the click handler reads back as the rating.
            child.tag = i
            child.setOnClickListener { v ->
                rating = v.tag as Int
                // Index 3 or 4, meaning four or five stars, counts as high; three stars or fewer
                // take the feedback path.
                isHighRating = rating > 2
                setStarText(starDescView, rating)
                updateStarDisplay(rating)
                updateConfirmTexts(isHighRating)
            }
        }
    }

    private fun setStarText(starDescText: TextView, rating: Int) {
        starDescText.visibility = View.VISIBLE
        // Any index outside 0 to 4 falls back to the five-star text.
        val res = ResUtils.getString(when (rating) {
            0 -> StringResourceIds.star_dialog_1_start
            1 -> StringResourceIds.star_dialog_2_start
            2 -> StringResourceIds.star_dialog_3_start
            3 -> StringResourceIds.star_dialog_4_start
            4 -> StringResourceIds.star_dialog_5_start

            else -> StringResourceIds.star_dialog_5_start
        })
        starDescText.text = res
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleTextView = findViewById(BeautyCircleResourceIds.MessageDialogTitle)!!
        titleTextView.setText(titleRes)
        setupConfirmPanel()
        setupStarPanel()
        setCanceledOnTouchOutside(false)
        setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Only key-down is reported, so a back press that delivers both down and up events
                // is counted once.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    sendBackEvent(rating + 1)
                }
            }
            // Returning false leaves the key unconsumed, so the default back handling still runs
            // after the event is sent.
            false
        }
    }

    /**
     * Constructing a RatingCardEvent reports it, so each send method needs no further call;
     * overriding one replaces that report.
     */
    open fun sendBackEvent(rating: Int) {
        RatingCardEvent("back", rating, source)
    }

    open fun sendFeedbackEvent(rating: Int) {
        RatingCardEvent("send_feedback", rating, source)
    }

    open fun sendWriteReviewEvent(rating: Int) {
        RatingCardEvent("write_review", rating, source)
    }
}
