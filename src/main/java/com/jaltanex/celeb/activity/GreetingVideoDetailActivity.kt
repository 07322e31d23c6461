/*
 * Shows one greeting video's thumbnail and lets the user play it, open help for its order, or save
 * it to the public Downloads folder through the system DownloadManager, with URLs and the order id
 * read from the launching intent's extras. A download tap first goes through
 * checkAndRequestPermission. When that returns false, startDownload runs only after
 * onRequestPermissionsResult sees a grant for the matching request code. The id returned by
 * enqueue is stored, and a receiver registered in onCreate and unregistered in onDestroy matches
 * completion broadcasts against it. The receiver then updates the label and the downloadStarted
 * and downloadComplete flags, which keep a second tap from enqueueing a duplicate download.
 */
package com.jaltanex.celeb.activity

import android.Manifest
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.jaltanex.celeb.R
import java.io.File

class GreetingVideoDetailActivity : RazrActivity() {

    val TAG = "GreetingVidDetail"
    /**
     * Passed to checkAndRequestPermission through getPermissionRequestCode and compared in
     * onRequestPermissionsResult; results carrying any other code are ignored.
     */
    private val permissionRequestCode = 11

    /**
     * True from enqueueing until this download's completion broadcast arrives; while it is set,
     * startDownload does nothing, so repeated taps enqueue one request.
     */
    private var downloadStarted = false

    /**
     * Set only after a completion whose status is not failed; from then on startDownload shows a
     * toast instead of downloading again. Neither flag survives activity recreation.
     */
    private var downloadComplete = false

    /**
     * Holds 0 until the first enqueue, then the id DownloadManager returned, so the receiver can
     * skip completions of other apps' or earlier downloads.
     */
    private var downloadId : Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_greeting_video_detail)


        findViewById<ImageView>(R.id.iv_back_arrow).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        // The thumbnail_url extra is required here: if it is absent, !! throws and onCreate fails.
        findViewById<ImageView>(R.id.iv_video_thumbnail).loadPhoto(intent.getStringExtra("thumbnail_url")!!)

        findViewById<ImageView>(R.id.iv_video_thumbnail).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                openPlayer()
            }
        })

        findViewById<ImageView>(R.id.iv_play_icon).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                openPlayer()
            }

        })

        findViewById<LinearLayout>(R.id.ll_help).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                openHelpActivity()
            }

        })

        findViewById<LinearLayout>(R.id.ll_share).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                if (intent.getStringExtra("video_url") == null) {
                    Toast.makeText(this@GreetingVideoDetailActivity, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
                }
            }

        })

        findViewById<LinearLayout>(R.id.ll_download).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // A true result means permission is already held, so the download starts at once;
                // otherwise the grant arrives later in onRequestPermissionsResult.
                if (checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPermissionRequestCode())) {
                    startDownload() // It is already granted
                }
            }
        })

        // Paired with unregisterReceiver in onDestroy, so completion broadcasts are handled only
        // while this activity exists.
        registerReceiver(receiver, IntentFilter(
            DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }


    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without the extra yields -1, which does not match the initial downloadId
            // of 0.
            val id: Long = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (downloadId == id) {
                val statusTV = findViewById<TextView>(R.id.tv_download)
                val downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
                // Success means the row exists and its status is anything but STATUS_FAILED; a
                // null cursor or an empty result, such as for a removed download, counts as
                // failure, and use closes the cursor in every case.
                val succeeded = downloadManager.query(DownloadManager.Query().setFilterById(id)).use { cursor ->
                    cursor != null && cursor.moveToFirst() &&
                        cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_FAILED
                }
                // Cleared on both outcomes so that a failed download can be retried with another
                // tap; downloadComplete stays false after a failure.
                downloadStarted = false
                if (succeeded) {
                    statusTV.text = "Downloaded"
                    downloadComplete = true
                } else {
                    statusTV.setText(R.string.str_downloading_label)
                    Toast.makeText(this@GreetingVideoDetailActivity, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        unregisterReceiver(receiver)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // grantResults is empty when the request is interrupted, which is treated as not granted.
        Log.i(TAG, "onRequestPermissionsResult "+grantResults.firstOrNull()+" "+requestCode)
        if(requestCode == permissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownload()
            } else {
                Toast.makeText(
                    this,
                    "Storage permission is required to download video. Please enable it from Settings",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * The checks run in order: an in-flight download silently wins, then a finished one shows the
     * already-downloaded toast, and only then is the URL read.
     */
    fun startDownload() {
        if (!downloadStarted) {
            if (!downloadComplete) {
                val downloadUrl: String? = intent.getStringExtra("download_url")
                // A missing or blank download_url shows an error and leaves both flags unchanged,
                // so the user can tap again.
                if (downloadUrl.isNullOrBlank()) {
                    Toast.makeText(
                        this,
                        R.string.txt_something_wrong,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // If enqueueDownload throws, the label and flag below are never set.
                    enqueueDownload(downloadUrl)

                    val statusTV = findViewById<TextView>(R.id.tv_download)
                    statusTV.text = "Downloading"
                    downloadStarted = true
                }
            } else {
                Toast.makeText(
                    this,
                    "Your video has already been downloaded, you can find it under Downloads section using any File Manager app",
                    Toast.LENGTH_SHORT
                ).show()

            }
        }
    }

    fun getPermissionRequestCode() : Int {
        return permissionRequestCode
    }

    fun openHelpActivity() {
        val i = Intent(this@GreetingVideoDetailActivity, HelpSupportActivity::class.java)
        // order_id is forwarded as ORDER_ID and is null when the launching intent lacks it.
        i.putExtra("ORDER_ID", intent.getStringExtra("order_id"))
        i.putExtra("CAPTURE_TYPE", "Greetings")
        startActivity(i)
    }

    fun openPlayer() {
        val ii = Intent(this@GreetingVideoDetailActivity, ExoplayerView::class.java)
        ii.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        ii.putExtra("VIDEO_URL", intent.getStringExtra("video_url"))
        ii.putExtra("COVER_IMG", intent.getStringExtra("thumbnail_url"))
        ii.putExtra("VIDEO_NAME", "")
        ii.putExtra("VIDEO_ID", "")
        startActivity(ii)
    }

    private fun enqueueDownload(downloadUrl: String) {
        val uri: Uri = Uri.parse(downloadUrl)
        val videoFileName: String = uri.getLastPathSegment()!!

        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val destination = File(downloadsDir, videoFileName)

        val request: DownloadManager.Request = DownloadManager.Request(
            Uri.parse(downloadUrl)
        )
            .setTitle("Celebyte Video") // Title of the Download Notification
            .setDescription("Downloading..") // Description of the Download Notification
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE) // Visibility of the download Notification
            .setDestinationUri(Uri.fromFile(destination)) // Uri of the destination file
            .setAllowedOverMetered(true) // Set if download is allowed on Mobile network
            .setAllowedOverRoaming(true) // Set if download is allowed on roaming network

        val downloadManager: DownloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        // The returned id is what the receiver compares against EXTRA_DOWNLOAD_ID; starting a new
        // download replaces it.
        downloadId = downloadManager.enqueue(request)
    }

    companion object
}
