/*
 * Shows the details of one greeting order passed in as a parcelable extra, showing each status row
 * only when its date is present, and wires buttons to play, share, download or get help for the
 * video. Downloads go through the system DownloadManager: a click stores the URL, checks storage
 * permission, and either starts right away or continues from the permission callback. The enqueued
 * id is kept so that the receiver registered in onCreate and removed in onDestroy can match the
 * completion broadcast and update the label and flags. isDownloading and isDownloaded together
 * stop a second enqueue while one is running or after a success, and a failure clears only
 * isDownloading so the user can retry.
 */
package com.jaltanex.celeb.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.Toast

import com.jaltanex.celeb.R
import com.jaltanex.celeb.commonclasses.SingletonUserInfo
import com.jaltanex.celeb.models.GreetingOrderDetail
import com.jaltanex.celeb.utils.BranchUtil
import com.jaltanex.celeb.utils.Utils

import kotlinx.android.synthetic.main.activity_greeting_order_detail.*

import java.io.File

class GreetingOrderDetailActivity : RazrActivity() {

    val TAG = "GreetingOrderDetail"
    /**
     * Request code passed to checkAndRequestPermission and matched again in
     * onRequestPermissionsResult.
     */
    val storagePermissionRequestCode = 11
    /**
     * Set when a download is enqueued and cleared when its completion broadcast arrives, whether
     * it succeeded or failed.
     */
    private var isDownloading = false
    /**
     * Set only on a successful completion and never cleared, so each activity instance downloads
     * at most one successful copy.
     */
    private var isDownloaded = false
    /**
     * Id returned by DownloadManager.enqueue; the receiver ignores completion broadcasts that
     * carry any other id.
     */
    private var downloadId = 0L
    /**
     * Holds the URL across the permission dialog so the callback can start the same download the
     * click asked for.
     */
    private var pendingUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_greeting_order_detail)
        // This flag is put by launch; without it the info row stays hidden.
        if (intent.getBooleanExtra("show_info_section", false)) {
            showInfoSection()
            tv_info_section.visibility = View.VISIBLE
        } else {
            tv_info_section.visibility = View.GONE
        }
        iv_back_arrow.setOnClickListener { onBackPressed() }
        // launch always puts this extra, and every view below is filled from it.
        val data = intent.getParcelableExtra<GreetingOrderDetail>("data")
        // Server dates arrive as yyyy-MM-dd HH:mm:ss and are reformatted for display, with a
        // day-month-year form here and a form that includes the time of day below.
        tv_occasion_date.text = Utils.convertDateFormat(data.occasionDate, "yyyy-MM-dd HH:mm:ss", "dd MMMM yyyy")
        tv_message.text = "Message - " + data.message
        tv_order_id.text = "ORDER ID - " + data.orderId
        tv_payment_date.text = Utils.convertDateFormat(data.paymentDate, "yyyy-MM-dd HH:mm:ss","dd MMM yyyy | hh:mm aaa")
        // The payment row is always shown, while the pending, received and declined rows appear
        // only when their date is non-null.
        ll_payment.visibility = View.VISIBLE
        if (data.pendingDate != null) {
            tv_pending_date.text = Utils.convertDateFormat(data.pendingDate, "yyyy-MM-dd HH:mm:ss","dd MMM yyyy | hh:mm aaa")
            ll_pending.visibility = View.VISIBLE
        }
        if (data.receivedDate != null) {
            tv_video_received_date.text = Utils.convertDateFormat(data.receivedDate, "yyyy-MM-dd HH:mm:ss","dd MMM yyyy | hh:mm aaa")
            ll_video_received.visibility = View.VISIBLE
        }
        // clipToOutline exists only from API 21, so on older devices the thumbnail is not clipped
        // to its outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iv_video_thumbnail.clipToOutline = true
        }
        data.thumbnailUrl?.let { iv_video_thumbnail.loadPhoto(it) }
        fl_video_received.setOnClickListener {
            val videoUrl = data.videoUrl
            val thumbnailUrl = data.thumbnailUrl
            // Both URLs are required because the player screen also receives a cover image; the
            // video id is passed as an empty string.
            if (videoUrl != null && thumbnailUrl != null) {
                playVideo(videoUrl, thumbnailUrl, "Starclip video", "")
            } else {
                Toast.makeText(this, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
            }
        }
        if (data.declinedDate != null) {
            tv_declined_date.text = Utils.convertDateFormat(data.declinedDate, "yyyy-MM-dd HH:mm:ss","dd MMM yyyy | hh:mm aaa")
            ll_declined.visibility = View.VISIBLE
            data.declinedReason?.let {
                // A null or blank reason leaves the message view with its layout text.
                if (it.isNotBlank()) tv_declined_msg.text = data.declinedReason
            }
        }
        cv_need_help.setOnClickListener {
            val intent = Intent(this, HelpSupportActivity::class.java)
            intent.putExtra("ORDER_ID", data.orderId)
            intent.putExtra("CAPTURE_TYPE", "Greetings")
            startActivity(intent)
        }
        ll_download.setOnClickListener {
            val downloadUrl = data.downloadUrl
            // A blank URL is treated the same as a missing one.
            if (downloadUrl != null && downloadUrl.isNotBlank()) {
                pendingUrl = downloadUrl
                // When this returns false, the download starts only later from
                // onRequestPermissionsResult, using pendingUrl.
                if (checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, storagePermissionRequestCode)) {
                    startDownloadIfAllowed(pendingUrl)
                }
            } else {
                Toast.makeText(this, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
            }
        }
        ll_share.setOnClickListener {
            val path = data.videoUrl
            val image = data.thumbnailUrl
            shareVideo(path, image)
        }
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        val isEpuBucket =  SingletonUserInfo.getInstance().isEpuBucket()
        // The verification dialog appears only when both conditions hold; its callback shows the
        // result and broadcasts "balanceUpdated" for any listeners.
        if (isEpuBucket && !SingletonUserInfo.getInstance().isMobileVerified) {
            Utils.showMobileVerificationDialog(this, Dialog(this, R.style.DialogSlideAnimTwo), false, false,  object : Utils.CallbackWithMsg {
                override fun onMessage(result: String) {
                    Utils.showMessage(this@GreetingOrderDetailActivity, result)
                    sendBroadcast(Intent("balanceUpdated"))
                }
            })
        }
    }

    // The info section currently needs no extra setup.
    private fun showInfoSection() {
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(downloadReceiver)
    }

    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Defaults to -1 when the broadcast carries no id.
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (downloadId == id) {
                val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                var succeeded = false
                // If the query returns null or an empty cursor, succeeded stays false and the
                // download is reported as failed; otherwise any status except STATUS_FAILED counts
                // as success.
                manager.query(DownloadManager.Query().setFilterById(id))?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        succeeded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_FAILED
                    }
                }
                // Cleared on both branches so that a failed download can be retried, since
                // isDownloaded stays false in that case.
                isDownloading = false
                if (succeeded) {
                    tv_download.text = "Downloaded"
                    isDownloaded = true
                } else {
                    tv_download.setText(R.string.str_downloading_label)
                    Toast.makeText(context, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the first result is considered, since a single permission is requested; an empty
        // result counts as not granted.
        Log.i(TAG, "onRequestPermissionsResult "+ grantResults.firstOrNull() +" "+ requestCode)
        when (requestCode) {
            storagePermissionRequestCode -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownloadIfAllowed(pendingUrl)
                } else {
                    Toast.makeText(this, "Storage permission is required to download video. Please enable it from Settings", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun startDownloadIfAllowed(url: String) {
        // While a download is running, a further click does nothing and shows no message.
        if (!isDownloading) {
            if (!isDownloaded) {
                // The flag is set only after enqueue returns, so an exception from enqueue leaves
                // the state unchanged.
                enqueueDownload(url)
                tv_download.text = "Downloading..."
                isDownloading = true
            }  else {
                Toast.makeText(this, "Your video has already been downloaded, you can find it under Downloads section using any File Manager app", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun enqueueDownload(url: String) {
        // The file name is the URL's last path segment; for example, a URL ending in clips/abc.mp4
        // is saved as abc.mp4 in the public Downloads directory.
        val fileName = Uri.parse(url).lastPathSegment
        val destination =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val file = File(destination, fileName)
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle("Starclip Video")
            .setDescription("Downloading..")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setDestinationUri(Uri.fromFile(file))
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)
        val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Each enqueue overwrites the stored id, so only the most recent download is tracked.
        downloadId = manager.enqueue(request)
    }

    private fun playVideo(videoUrl: String, imgUrl: String, videoName: String, videoId: String) {
        val intent = Intent(this, ExoplayerView::class.java)
        // The player is started with FLAG_ACTIVITY_NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("VIDEO_URL", videoUrl)
        intent.putExtra("COVER_IMG", imgUrl)
        intent.putExtra("VIDEO_NAME", videoName)
        intent.putExtra("VIDEO_ID", videoId)
        startActivity(intent)
    }

    private fun shareVideo(url: String?, imgUrl: String?) {
        // Sharing requires both the video URL and the thumbnail URL to be non-blank.
        if (url != null && url.isNotBlank() && imgUrl != null && imgUrl.isNotBlank()) {
            BranchUtil.getInstance().shareAppLink(this,
                "greetings", url, imgUrl, "Greetings Video","system_share")
        } else {
            Toast.makeText(this, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        @JvmStatic
        fun launch(callingActivity: Activity, data: GreetingOrderDetail, showInfoSection: Boolean) {
            val intent = Intent(callingActivity, GreetingOrderDetailActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("show_info_section", showInfoSection)
            callingActivity.startActivity(intent)
        }
    }
}
