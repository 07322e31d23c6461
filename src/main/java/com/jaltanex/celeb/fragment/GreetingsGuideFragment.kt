/*
 * Shows a guide screen for one BucketDetails item and lets the user enter the greeting flow from
 * it. The item must arrive as the "detail" argument, which newInstance supplies. The title comes
 * from that item, and the price comes from the shared artist config. Entering needs a logged-in
 * user and a checked terms box. enterRoom then resets the HomeScreen session state, saves the
 * terms acceptance that GreetingOptionsFragment later reads, and calls requestGreetingQuota. That
 * call routes to the waitlist or the request screen by the remaining quota. The host activity must
 * be HomeScreen, because the code casts to it.
 */
package com.jaltanex.celeb.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.jaltanex.celeb.R
import com.jaltanex.celeb.activity.ExoplayerView
import com.jaltanex.celeb.activity.HomeScreen
import com.jaltanex.celeb.activity.RequestGreetingActivity
import com.jaltanex.celeb.activity.WaitlistActivity
import com.jaltanex.celeb.commonclasses.PPSharedPreference
import com.jaltanex.celeb.commonclasses.SingletonUserInfo
import com.jaltanex.celeb.models.BucketDetails
import com.jaltanex.celeb.models.GreetingsQuota
import com.jaltanex.celeb.retrofit.PostApiClient
import com.jaltanex.celeb.retrofit.RestCallBack
import com.jaltanex.celeb.utils.Utils
import com.jaltanex.celeb.utils.WebViewDialog
import kotlinx.android.synthetic.main.fragment_greetings_guide.*
import retrofit2.Response

class GreetingsGuideFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_greetings_guide, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast needs the "detail" argument put by newInstance. Creating the fragment any other
        // way leaves it missing.
        tv_greeting_title.text = (arguments?.get("detail") as BucketDetails).name
        tv_request_price.text = SingletonUserInfo.getInstance().artistConfig.shoutout.greeting_coins
        ll_how_it_works.setOnClickListener {
            showHowItWorks()
        }
        ll_enter_room.setOnClickListener {
            enterRoom()
        }
        ll_terms_conditions.setOnClickListener {
            showTermsAndConditions()
        }
    }

    private fun showHowItWorks() {
        // Same flow as in GreetingOptionsFragment: a URL is required, the cover is optional, and a
        // missing URL shows the error toast.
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

    private fun enterRoom() {
        // Order matters: a logged-out user goes to login first, then the checkbox is checked, and
        // only then do the session reset, saved acceptance and quota call happen.
        if (SingletonUserInfo.getInstance().isUserDataStored) {
            if (cb_terms_conditions.isChecked) {
                ((activity) as HomeScreen).sessionState.reset()
                // Acceptance is saved before the network call, so it stays stored even if the
                // quota request fails.
                PPSharedPreference.getInstance().setShoutoutTermsAccepted(true)
                requestGreetingQuota()
            } else {

                activity?.let { Toast.makeText(it, getString(R.string.activity_greeting_options_error_agree_to_terms), Toast.LENGTH_SHORT).show() }
            }
        } else {
            Utils.openLogin((activity))
        }
    }

    private fun showTermsAndConditions() {
        // Viewing the terms also needs a logged-in user; otherwise login opens instead.
        if (SingletonUserInfo.getInstance().isUserDataStored) {
            val termsAndConditionsUrl = SingletonUserInfo.getInstance().shoutoutsUrl
            if (!termsAndConditionsUrl.isBlank()) {
                activity?.let {
                    WebViewDialog(it, termsAndConditionsUrl).show()
            }
            } else
                activity?.let { Toast.makeText(it, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show() }
        } else {
            Utils.openLogin((activity))
        }
    }

    /**
     * Unlike GreetingOptionsFragment, this leaves the enter row visible while the call is pending.
     */
    private fun requestGreetingQuota() {
        PostApiClient.getApi().getGreetingsQuota(
            "5fa8f4c36338907a362481b2",
            "android",
            "1.0.0"
        ).enqueue(object : RestCallBack<GreetingsQuota>() {
            override fun onSuccess(response: Response<GreetingsQuota>) {
                val body = response.body()
                if (body != null) {
                    if (response.code() == 200) {
                        body.data?.shoutout?.let { shoutout ->
                            // navigation logic
                            // quota_remaining<1 -> WaitList screen
                            // quota_remaining>=1 -> Request Greeting screen
                            if (shoutout.quota_remaining.toInt() < 1)
                                activity?.let {
                                    WaitlistActivity.startWaitlist(it)
                                }
                            else {
                                // Only the request-screen branch sets HomeScreen.isUpdating; the
                                // waitlist branch leaves it unchanged.
                                activity?.let {
                                    RequestGreetingActivity.start(it)
                                    (activity as HomeScreen).isUpdating = true
                                }
                            }
                        } ?: activity?.let {
                            Toast.makeText(
                                it,
                                body.message,
                                Toast.LENGTH_LONG
                            ).show()

                        }
                    } else {
                        // A non-200 reply with a body shows the server's own message.
                        activity?.let {
                            Toast.makeText(
                                it,
                                body.message,
                                Toast.LENGTH_LONG
                            ).show()

                        }
                    }
                } else {
                    activity?.let {
                        Toast.makeText(
                            it,
                            R.string.txt_something_wrong,
                            Toast.LENGTH_LONG
                        ).show()

                    }
                }
            }

            // All failures show the same generic toast; the code and message are ignored.
            override fun onError(code: Int, msg: String) {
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
        fun newInstance(detail: BucketDetails) = GreetingsGuideFragment().apply {
            arguments = Bundle().apply {
                // BucketDetails must be Parcelable to go into the Bundle. onActivityCreated reads
                // it back by the same "detail" key.
                putParcelable("detail", detail)
            }
        }
    }
}
