/*
 * Shows the greeting options screen and decides where a greeting request goes next. When the
 * activity is ready, onActivityCreated scales the header picture to the screen width, shows the
 * coin price from the shared artist config and wires the clickable rows. If shared preferences say
 * the terms were already accepted, it hides the terms row and pre-checks the box. A tap on the
 * request card passes the local checks in requestGreeting, then calls requestGreetingQuota. That
 * method asks the server for the remaining quota and opens either the waitlist or the request
 * screen.
 */
package com.jaltanex.celeb.fragment

import android.content.Intent
import android.graphics.Matrix
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.jaltanex.celeb.R
import com.jaltanex.celeb.activity.ExoplayerView
import com.jaltanex.celeb.activity.RequestGreetingActivity
import com.jaltanex.celeb.activity.VideoGreetingListActivity
import com.jaltanex.celeb.activity.WaitlistActivity
import com.jaltanex.celeb.commonclasses.PPSharedPreference
import com.jaltanex.celeb.commonclasses.SingletonUserInfo
import com.jaltanex.celeb.models.GreetingsQuota
import com.jaltanex.celeb.retrofit.PostApiClient
import com.jaltanex.celeb.retrofit.RestCallBack
import com.jaltanex.celeb.utils.WebViewDialog
import kotlinx.android.synthetic.main.fragment_greeting_options.*
import retrofit2.Response

class GreetingOptionsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_greeting_options, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scales the image uniformly so its intrinsic width fills the screen, keeping the aspect
        // ratio. For example, a 540 px wide drawable on a 1080 px screen gives scaleRatio 2.0 on
        // both axes. postScale applies this after whatever the current matrix already holds.
        val matrix: Matrix = iv_celeb_pic.imageMatrix
        val imgWidth = iv_celeb_pic.drawable.intrinsicWidth
        val screenWidth = resources.displayMetrics.widthPixels
        val scaleRatio = screenWidth / imgWidth.toFloat()
        matrix.postScale(scaleRatio, scaleRatio)
        iv_celeb_pic.imageMatrix = matrix

        cv_greeting_request.setOnClickListener {
            requestGreeting()
        }

        ll_my_greetings.setOnClickListener {
            activity?.let { VideoGreetingListActivity.launch(it) }
        }

        // The price is only filled when both artistConfig and shoutout exist. Otherwise the label
        // keeps its layout text, and if that is blank, requestGreeting refuses to continue.
        SingletonUserInfo.getInstance().artistConfig?.let { artistConfig ->
            artistConfig.shoutout?.let {
                tv_coins_amount.text = it.greeting_coins
            }
        }

        ll_terms_conditions.setOnClickListener {
            showTermsAndConditions()
        }

        // The flag is written by GreetingsGuideFragment.enterRoom. Pre-checking the box lets
        // requestGreeting pass its first check even though the row is hidden.
        if (PPSharedPreference.getInstance().isShoutoutTermsAccepted) {
            ll_terms_conditions.visibility = View.GONE
            cb_terms_conditions.isChecked = true
        }

        tv_how_it_works.setOnClickListener {
            showHowItWorks()
        }
    }

    private fun showHowItWorks() {
        // The player needs a video URL, so a missing how_to_video or url falls through to the
        // error toast. The cover image is optional and VIDEO_ID is sent empty.
        val shoutout = SingletonUserInfo.getInstance().artistConfig.shoutout
        val homeToPlayerIntent = Intent(activity, ExoplayerView::class.java)
        homeToPlayerIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        shoutout.how_to_video?.url?.let {
            homeToPlayerIntent.putExtra("VIDEO_URL", it)
            shoutout.how_to_video.cover?.let {
                homeToPlayerIntent.putExtra("COVER_IMG", it)
            }
            homeToPlayerIntent.putExtra("VIDEO_NAME", "How it works")
            homeToPlayerIntent.putExtra(
                "VIDEO_ID",
                ""
            )
            startActivity(homeToPlayerIntent)
        } ?: activity?.let { it ->
            Toast.makeText(
                it,
                R.string.txt_something_wrong,
                Toast.LENGTH_SHORT
            ).show()

        }
    }

    private fun requestGreeting() {
        // The checks run in order, terms first and then price. The first one that fails shows its
        // toast and stops before any network call.
        if (!cb_terms_conditions.isChecked) {
            activity?.let { Toast.makeText(it, getString(R.string.activity_greeting_options_error_agree_to_terms), Toast.LENGTH_LONG).show() }
            return
        }
        if (tv_coins_amount.text.toString().isBlank()) {
            activity?.let { Toast.makeText(it, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show() }
            return
        }
        // do a net call to check the quota and decide the navigation
        requestGreetingQuota()
    }

    private fun showTermsAndConditions() {
        // A blank URL shows the generic error instead of opening the WebView dialog.
        val termsAndConditionsUrl = SingletonUserInfo.getInstance().shoutoutsUrl
        if (!termsAndConditionsUrl.isBlank()) {
            activity?.let {
                WebViewDialog(it, termsAndConditionsUrl).show()
            }
        } else
            activity?.let { Toast.makeText(it, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show() }

    }

    private fun requestGreetingQuota() {
        // INVISIBLE rather than GONE keeps the row's space in the layout while the call is
        // pending. Both callbacks make it visible again.
        ll_request_greeting.visibility = View.INVISIBLE
        PostApiClient.getApi().getGreetingsQuota(
            "5fa8f4c36338907a362481b2",
            "android",
            "1.0.0"
        ).enqueue(object : RestCallBack<GreetingsQuota>() {
            override fun onSuccess(response: Response<GreetingsQuota>) {
                // The ?. lets the callback run after the view is gone: the synthetic lookup then
                // yields null and this line does nothing.
                ll_request_greeting?.visibility = View.VISIBLE
                val body = response.body()
                if (body != null) {
                    // A reply counts as success only with a non-null body and code 200. Other
                    // codes with a body show the server's message.
                    if (response.code() == 200) {
                        body.data?.shoutout?.let { shoutout ->
                            // navigation logic
                            // quota_remaining<1 -> WaitList screen
                            // quota_remaining>=1 -> Request Greeting screen
                            if (shoutout.quota_remaining.toInt() < 1)
                                // The remaining quota, taken through toInt(), picks the screen.
                                // For example, 0 opens the waitlist and 1 or more opens the
                                // request screen.
                                activity?.let {
                                    WaitlistActivity.startWaitlist(it)
                                }
                            else
                                activity?.let {
                                    RequestGreetingActivity.start(it)
                                }
                        } ?: activity?.let {
                            // A 200 reply without data or shoutout shows the server's message.
                            Toast.makeText(
                                it,
                                body.message,
                                Toast.LENGTH_LONG
                            ).show()

                        }
                    } else {
                        activity?.let {
                            Toast.makeText(
                                it,
                                body.message,
                                Toast.LENGTH_LONG
                            ).show()

                        }
                    }
                } else {
                    // A reply without a parsable body shows the generic error.
                    activity?.let {
                        Toast.makeText(
                            it,
                            R.string.txt_something_wrong,
                            Toast.LENGTH_LONG
                        ).show()

                    }
                }
            }

            // The code and message are not shown to the user; every failure gets the same generic
            // toast.
            override fun onError(code: Int, msg: String) {
                ll_request_greeting?.visibility = View.VISIBLE
                activity?.let {
                    Toast.makeText(
                        it,
                        R.string.txt_something_wrong,
                        Toast.LENGTH_LONG
                    ).show()

                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance() = GreetingOptionsFragment().apply {
            // Starts with an empty Bundle; this fragment reads no arguments.
            arguments = Bundle()
        }
    }
}
