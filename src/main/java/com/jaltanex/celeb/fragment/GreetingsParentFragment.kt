/*
 * Hosts one of two child screens in its fragment container and picks between them once the
 * activity is created. If the stored shoutout-terms flag is set, it shows the options screen;
 * otherwise it shows the guide screen built from the BucketDetails in its arguments. Each show
 * method replaces whatever child is in the container, so calling either one switches screens.
 */
package com.jaltanex.celeb.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jaltanex.celeb.R
import com.jaltanex.celeb.commonclasses.PPSharedPreference
import com.jaltanex.celeb.models.BucketDetails

class GreetingsParentFragment : Fragment() {

    var viewCache: HashMap<*, *>? = null

    fun showGuideFragment(details: BucketDetails) {
        val homeFragment = GreetingsGuideFragment.newInstance(details)
        childFragmentManager
            ?.beginTransaction()
            ?.replace(R.id.fragment_container, homeFragment, homeFragment.javaClass.simpleName)
            ?.commit()
    }
    fun showOptionsFragment() {
        val homeFragment = GreetingOptionsFragment.newInstance()
        childFragmentManager
            ?.beginTransaction()
            ?.replace(R.id.fragment_container, homeFragment, homeFragment.javaClass.simpleName)
            ?.commit()
    }
    /**
     * Runs after onCreateView has inflated the layout, so the container the child transaction
     * targets exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (PPSharedPreference.getInstance().isShoutoutTermsAccepted()) {
            showOptionsFragment()
        } else {
            // Requires arguments built by newInstance; without a "data" entry, casting null to
            // BucketDetails throws.
            showGuideFragment(arguments?.get("data") as BucketDetails)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_greetings_parent, container, false)
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
    companion object {
        @JvmStatic
        fun newInstance(details: BucketDetails) = GreetingsParentFragment().apply {
            arguments = Bundle().apply {
                // This key must match the one read in onActivityCreated.
                putParcelable("data", details)
            }
        }
    }
}
