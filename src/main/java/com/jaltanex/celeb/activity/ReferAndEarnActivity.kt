/*
 * Builds a referral deep link for a chosen sharing channel: WhatsApp, Facebook, SMS, copy link,
 * email or Twitter. Each channel has an icon and a text label, and both are wired to the same
 * share method. Every share method follows one pattern. It swaps the channel icon for its progress
 * bar, reads the artist photo and user id from SingletonUserInfo, and asks BranchUtil for a
 * "referral" link tagged with the channel name. The callback then puts the icon back and records
 * the share through MoEngageUtil. The activity keeps no state between taps; the views themselves
 * are the only thing the share methods and their callbacks share.
 */
package com.jaltanex.celeb.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.jaltanex.celeb.R
import com.jaltanex.celeb.commonclasses.SingletonUserInfo
import com.jaltanex.celeb.interfaces.OnDeepLinkedGenerated
import com.jaltanex.celeb.utils.BranchUtil
import com.jaltanex.celeb.utils.MoEngageUtil
import com.razrcorp.customui.CustomFontTextView

/**
 * Every value a share needs is fetched from resources or the SingletonUserInfo singleton at the
 * moment of the tap, so no fields are required.
 */
class ReferAndEarnActivity : RazrActivity() {

    /**
     * Sets the toolbar title and attaches click handlers; the share methods look up their views by
     * id, so they rely on this layout having been set first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refer_and_earn)

        val txtToolbarTitle = findViewById<TextView>(R.id.txt_toolbar_title)
        txtToolbarTitle.text = getString(R.string.str_invite_friend_toolbar_title)

        val backArrow = findViewById<ImageView>(R.id.iv_back_arrow)
        backArrow.setOnClickListener { onBackPressed() }

        // The icon and the label of a channel call the same method, so a tap on either one starts
        // the same link generation.
        findViewById<ImageView>(R.id.iv_whatsapp).setOnClickListener { shareWhatsapp() }
        findViewById<CustomFontTextView>(R.id.tv_whatsapp).setOnClickListener { shareWhatsapp() }

        findViewById<ImageView>(R.id.iv_facebook).setOnClickListener { shareFacebook() }
        findViewById<CustomFontTextView>(R.id.tv_facebook).setOnClickListener { shareFacebook() }

        findViewById<ImageView>(R.id.iv_sms).setOnClickListener { shareSms() }
        findViewById<CustomFontTextView>(R.id.tv_sms).setOnClickListener { shareSms() }

        findViewById<ImageView>(R.id.iv_copy_link).setOnClickListener { shareCopyLink() }
        findViewById<CustomFontTextView>(R.id.tv_copy_link).setOnClickListener { shareCopyLink() }

        findViewById<ImageView>(R.id.iv_email).setOnClickListener { shareEmail() }
        findViewById<CustomFontTextView>(R.id.tv_email).setOnClickListener { shareEmail() }

        findViewById<ImageView>(R.id.iv_twitter).setOnClickListener { shareTwitter() }
        findViewById<CustomFontTextView>(R.id.tv_twitter).setOnClickListener { shareTwitter() }
    }

    /**
     * Starts link generation for WhatsApp and shows a spinner in place of the icon until
     * BranchUtil calls back. The five methods that follow differ from this one only in their view
     * ids and channel tag.
     */
    fun shareWhatsapp() {
        // INVISIBLE rather than GONE keeps the icon's space in the layout, so the spinner takes
        // its place without the row shifting.
        findViewById<ProgressBar>(R.id.pb_whatsapp).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_whatsapp).visibility = View.INVISIBLE

        val title = getString(R.string.str_referal_title)
        val description = getString(R.string.str_referal_description)
        // Read at tap time, so a change to the singleton's artist config or user data after
        // onCreate is picked up by the next share.
        val imageURL = SingletonUserInfo.getInstance().artistConfig.artist.photo.xsmall
        val userId = SingletonUserInfo.getInstance().userData._id

        // "referral" is the fixed link type for this screen; the final argument, "whatsapp", is
        // the only thing that tells BranchUtil which channel the link is for.
        BranchUtil.getInstance().generateDeepLink(this, "referral", userId, title, description, imageURL, object : OnDeepLinkedGenerated {
            // The icon is restored and the share is tracked whatever value status carries,
            // including false or null.
            override fun onLinkGenerated(status: Boolean?) {
                findViewById<ImageView>(R.id.iv_whatsapp).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.pb_whatsapp).visibility = View.INVISIBLE
                // Both leading arguments are empty and the type is "referral", so every channel
                // records the same event; the channel is not passed here.
                MoEngageUtil.trackShareVia("", "", "referral")
            }
        }, "whatsapp")
    }

    /**
     * Same flow as shareWhatsapp, using the pb_facebook and iv_facebook views and the "facebook"
     * channel tag.
     */
    fun shareFacebook() {
        findViewById<ProgressBar>(R.id.pb_facebook).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_facebook).visibility = View.INVISIBLE

        val title = getString(R.string.str_referal_title)
        val description = getString(R.string.str_referal_description)
        val imageURL = SingletonUserInfo.getInstance().artistConfig.artist.photo.xsmall
        val userId = SingletonUserInfo.getInstance().userData._id

        BranchUtil.getInstance().generateDeepLink(this, "referral", userId, title, description, imageURL, object : OnDeepLinkedGenerated {
            override fun onLinkGenerated(status: Boolean?) {
                findViewById<ImageView>(R.id.iv_facebook).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.pb_facebook).visibility = View.INVISIBLE
                MoEngageUtil.trackShareVia("", "", "referral")
            }
        }, "facebook")
    }

    /**
     * Same flow as shareWhatsapp, using the pb_sms and iv_sms views and the "sms" channel tag.
     */
    fun shareSms() {
        findViewById<ProgressBar>(R.id.pb_sms).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_sms).visibility = View.INVISIBLE

        val title = getString(R.string.str_referal_title)
        val description = getString(R.string.str_referal_description)
        val imageURL = SingletonUserInfo.getInstance().artistConfig.artist.photo.xsmall
        val userId = SingletonUserInfo.getInstance().userData._id

        BranchUtil.getInstance().generateDeepLink(this, "referral", userId, title, description, imageURL, object : OnDeepLinkedGenerated {
            override fun onLinkGenerated(status: Boolean?) {
                findViewById<ImageView>(R.id.iv_sms).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.pb_sms).visibility = View.INVISIBLE
                MoEngageUtil.trackShareVia("", "", "referral")
            }
        }, "sms")
    }

    /**
     * Same flow as shareWhatsapp, using the pb_copy_link and iv_copy_link views and the
     * "copy_link" channel tag.
     */
    fun shareCopyLink() {
        findViewById<ProgressBar>(R.id.pb_copy_link).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_copy_link).visibility = View.INVISIBLE

        val title = getString(R.string.str_referal_title)
        val description = getString(R.string.str_referal_description)
        val imageURL = SingletonUserInfo.getInstance().artistConfig.artist.photo.xsmall
        val userId = SingletonUserInfo.getInstance().userData._id

        BranchUtil.getInstance().generateDeepLink(this, "referral", userId, title, description, imageURL, object : OnDeepLinkedGenerated {
            override fun onLinkGenerated(status: Boolean?) {
                findViewById<ImageView>(R.id.iv_copy_link).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.pb_copy_link).visibility = View.INVISIBLE
                MoEngageUtil.trackShareVia("", "", "referral")
            }
        }, "copy_link")
    }

    /**
     * Same flow as shareWhatsapp, using the pb_email and iv_email views and the "email" channel
     * tag.
     */
    fun shareEmail() {
        findViewById<ProgressBar>(R.id.pb_email).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_email).visibility = View.INVISIBLE

        val title = getString(R.string.str_referal_title)
        val description = getString(R.string.str_referal_description)
        val imageURL = SingletonUserInfo.getInstance().artistConfig.artist.photo.xsmall
        val userId = SingletonUserInfo.getInstance().userData._id

        BranchUtil.getInstance().generateDeepLink(this, "referral", userId, title, description, imageURL, object : OnDeepLinkedGenerated {
            override fun onLinkGenerated(status: Boolean?) {
                findViewById<ImageView>(R.id.iv_email).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.pb_email).visibility = View.INVISIBLE
                MoEngageUtil.trackShareVia("", "", "referral")
            }
        }, "email")
    }

    /**
     * Same flow as shareWhatsapp, using the pb_twitter and iv_twitter views and the "twitter"
     * channel tag.
     */
    fun shareTwitter() {
        findViewById<ProgressBar>(R.id.pb_twitter).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_twitter).visibility = View.INVISIBLE

        val title = getString(R.string.str_referal_title)
        val description = getString(R.string.str_referal_description)
        val imageURL = SingletonUserInfo.getInstance().artistConfig.artist.photo.xsmall
        val userId = SingletonUserInfo.getInstance().userData._id

        BranchUtil.getInstance().generateDeepLink(this, "referral", userId, title, description, imageURL, object : OnDeepLinkedGenerated {
            override fun onLinkGenerated(status: Boolean?) {
                findViewById<ImageView>(R.id.iv_twitter).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.pb_twitter).visibility = View.INVISIBLE
                MoEngageUtil.trackShareVia("", "", "referral")
            }
        }, "twitter")
    }
}
