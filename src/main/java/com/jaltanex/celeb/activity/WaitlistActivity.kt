/*
 * Shows the waitlist screen: the back arrow returns, and each tap on join shows a confirmation
 * toast without leaving the screen. The companion helper starts it from any activity.
 */
package com.jaltanex.celeb.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.jaltanex.celeb.R

import kotlinx.android.synthetic.main.activity_waitlist.*

class WaitlistActivity : RazrActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_waitlist)
        iv_back_arrow.setOnClickListener { onBackPressed() }
        tv_join_waitlist_btn.setOnClickListener {
            val duration = Toast.LENGTH_SHORT
            val toast = Toast.makeText(this@WaitlistActivity, "Your request has been added to waitlist!", duration)
            toast.show()
        }
    }

    companion object{
        /**
         * Lets Java callers write WaitlistActivity.startWaitlist without going through Companion.
         */
        @JvmStatic
        fun startWaitlist(callingActivity:Activity){
            val intent = Intent(callingActivity, WaitlistActivity::class.java)
            callingActivity.startActivity(intent)
        }
    }

}
