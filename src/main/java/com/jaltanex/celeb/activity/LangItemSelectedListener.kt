/*
 * Selection listener for the language popup that only logs selection and no-selection events under
 * the activity's tag; choosing a language is handled by LangItemClickListener.
 */
package com.jaltanex.celeb.activity

import android.util.Log
import android.view.View
import android.widget.AdapterView

internal class LangItemSelectedListener(private val activity: RequestPrivateCallActivity) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Log.d(activity.TAG, "onItemSelected")
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        Log.d(activity.TAG, "onNothingSelected")
    }
}
