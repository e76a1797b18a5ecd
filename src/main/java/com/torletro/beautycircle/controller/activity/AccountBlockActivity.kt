/*
 * Shows the screen a user sees when their account is restricted, with texts chosen by the "stage"
 * intent extra. onCreate appends a bold, coloured, clickable "Let us know" link that opens the
 * feedback screen with an appeal subject. It then sets the status line and a violation paragraph
 * for the stage, and a learn-more paragraph. Both paragraphs are HTML strings whose
 * terms-of-service link is built from the default locale, and the OK button only closes the
 * activity.
 */
package com.torletro.beautycircle.controller.activity

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import com.torletro.beautycircle.BaseActivity
import com.torletro.beautycircle.Intents
import com.torletro.beautycircle.R
import com.torletro.beautycircle.view.widgetpool.common.PostContentTextView
import com.pf.common.utility.ResUtils
import com.pf.common.utility.StringUtils2
import java.util.Locale

class AccountBlockActivity : BaseActivity() {

    /**
     * Each stage string is compared with the "stage" intent extra in onCreate, but only DISABLE
     * and BAN are matched directly, so "Block", a missing extra or any other value takes the else
     * branch.
     */
    enum class Stage(val stage: String) {
        BLOCK("Block"),
        DISABLE("Disable"),
        BAN("Ban")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bc_activity_account_block)
        // make "Let us know" clickable
        val span = SpannableString(ResUtils.getString(R.string.account_block_let_us_know))
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Tapping the link opens the feedback editor with the fixed subject "Appeal
                // request".
                Intents.startEditFeedbackActivity(this@AccountBlockActivity, 0, "Appeal request", EditFeedbackActivity.getFeedbackConfig())
            }
        }
        // the spans leave out the last character
        span.setSpan(clickableSpan, 0, span.length - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        span.setSpan(ForegroundColorSpan(ResUtils.getColorCompat(R.color.bc_twitter_main_color)), 0, span.length - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        span.setSpan(StyleSpan(Typeface.BOLD), 0, span.length - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // A space goes in first so the link is set apart from the text already in the view.
        findViewById<TextView>(R.id.block_let_us_know_text)!!.append(" ")
        findViewById<TextView>(R.id.block_let_us_know_text)!!.append(span)
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // link would not respond.
        findViewById<TextView>(R.id.block_let_us_know_text)!!.movementMethod = LinkMovementMethod.getInstance()
        // the stage from the intent selects the status and violation texts
        val stage = intent.getStringExtra("stage")
        val violation : String
        when (stage) {
            Stage.DISABLE.stage -> {
                findViewById<TextView>(R.id.block_status_text)!!.text = ResUtils.getString(R.string.account_block_status2)
                // The terms-of-service URL template gets the default locale's toString(), for
                // example "en_US", and the resulting URL fills the placeholder in the violation
                // text.
                violation = String.format(
                        Locale.getDefault(),
                        resources.getString(R.string.account_block_violation),
                        String.format(ResUtils.getString(R.string.bc_url_terms_of_service),Locale.getDefault().toString()))
            }
            Stage.BAN.stage -> {
                findViewById<TextView>(R.id.block_status_text)!!.text = ResUtils.getString(R.string.account_block_status3)
                // Only BAN replaces the content title; the other stages keep the title from the
                // layout.
                findViewById<TextView>(R.id.block_content_title)!!.text = ResUtils.getString(R.string.account_block_content_title_no_may)
                violation = String.format(
                        Locale.getDefault(),
                        resources.getString(R.string.account_block_violation),
                        String.format(ResUtils.getString(R.string.bc_url_terms_of_service),Locale.getDefault().toString()))
            }
            else -> {
                findViewById<TextView>(R.id.block_status_text)!!.text = ResUtils.getString(R.string.account_block_status1)
                violation = String.format(
                        Locale.getDefault(),
                        resources.getString(R.string.account_block_7_days_violation),
                        String.format(ResUtils.getString(R.string.bc_url_terms_of_service),Locale.getDefault().toString()))
            }
        }

        // The violation string is HTML, so fromHtml turns its markup, including the terms link,
        // into styled text.
        findViewById<PostContentTextView>(R.id.block_violation_text)!!.text = StringUtils2.fromHtml(violation)
        findViewById<PostContentTextView>(R.id.block_violation_text)!!.setLinkBcSession(false)
        // The learn-more text is the same for every stage and uses the same locale-filled terms
        // URL.
        val learnMore = String.format(
                Locale.getDefault(),
                resources.getString(R.string.account_block_content_learn_more),
                String.format(ResUtils.getString(R.string.bc_url_terms_of_service), Locale.getDefault().toString()))
        findViewById<PostContentTextView>(R.id.block_content_learn_more_text)!!.text = StringUtils2.fromHtml(learnMore)
        findViewById<PostContentTextView>(R.id.block_content_learn_more_text)!!.setLinkBcSession(false)
        findViewById<TextView>(R.id.block_ok)!!.setOnClickListener { finish() }
    }
}
