/*
 * Opens the activity's language popup when the preferred-language field is tapped.
 */
package com.jaltanex.celeb.activity

import android.view.View

internal class LangClickListener(private val activity: RequestPrivateCallActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {
        activity.lpSelectLanguage.show()
    }
}
