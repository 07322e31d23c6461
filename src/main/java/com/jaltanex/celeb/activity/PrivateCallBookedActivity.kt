/*
 * Shows a confirmation after a private call request, using the RequestPrivateCallModel that launch
 * passes under "apiResponse". The server message is shown with its links made clickable, together
 * with the passbook id as the order id. The requests button opens the call list and closes this
 * screen. Users in the EPU bucket whose mobile number is not verified also get the mobile
 * verification dialog.
 */
package com.jaltanex.celeb.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.util.Linkify
import com.jaltanex.celeb.R
import com.jaltanex.celeb.commonclasses.SingletonUserInfo
import com.jaltanex.celeb.models.RequestPrivateCallModel
import com.jaltanex.celeb.utils.Utils
import kotlinx.android.synthetic.main.activity_private_call_booked.*

class PrivateCallBookedActivity : RazrActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_private_call_booked)

        iv_back_arrow.setOnClickListener {
            onBackPressed()
        }

        val data=intent.getParcelableExtra<RequestPrivateCallModel>("apiResponse")

        tv_message.setLinkTextColor(resources.getColor(R.color.blue))
        tv_message.text=data.message
        // The second call with Linkify.ALL also links email addresses, on top of the web URLs and
        // phone numbers.
        Linkify.addLinks(tv_message, Linkify.WEB_URLS or Linkify.PHONE_NUMBERS);
        Linkify.addLinks(tv_message, Linkify.ALL);

        tv_order_id.setText("Your order Id - ".plus(data.data.passbook_id))

        tv_requests_btn.setOnClickListener {
            openCallList()
        }

        // Both checks read the user singleton at creation time; the dialog is neither cancelable
        // nor forced.
        if (SingletonUserInfo.getInstance().isEpuBucket) {
            if (!SingletonUserInfo.getInstance().isMobileVerified) {
                Utils.showMobileVerificationDialog(this, Dialog(this, R.style.DialogSlideAnimTwo), false, false, object : Utils.CallbackWithMsg {
                    override fun onMessage(status: String?) {
                        Utils.showMessage(this@PrivateCallBookedActivity, status)

                        // Broadcasts the "balanceUpdated" action after the dialog reports a
                        // message.
                        sendBroadcast(Intent("balanceUpdated"))
                    }
                })
            }
        }
    }

    // Finishing here means pressing back from the call list does not return to this confirmation.
    private fun  openCallList(){
        PrivateCallListActivity.start(this)
        finish()
    }

    companion object{
        @JvmStatic
        fun launch(activity: Activity,apiResponse: RequestPrivateCallModel){
            val intent= Intent(activity,PrivateCallBookedActivity::class.java)
            intent.putExtra("apiResponse",apiResponse)
            activity.startActivity(intent)
        }
    }
}
