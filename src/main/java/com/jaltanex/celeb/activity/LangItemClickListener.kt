/*
 * Handles a tap on a row of the activity's language popup. It shows that language's name in the
 * preferred-language field, records the row index for validateAndSubmit and closes the popup.
 */
package com.jaltanex.celeb.activity

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.jaltanex.celeb.R

internal class LangItemClickListener(private val activity: RequestPrivateCallActivity) :
    AdapterView.OnItemClickListener {
    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
        Log.d(activity.TAG, "onItemClick")
        val lang = if (activity.languages != null) activity.languages!![i] else null
        activity.findViewById<TextView>(R.id.tv_pref_lang)
            .text = lang?.name
        activity.selectedLanguagePosition = i
        activity.lpSelectLanguage.dismiss()
    }
}
