package com.rennonor.SchoolDiary.activity.v3

import android.content.DialogInterface

/** The "No" of a confirmation: closes the dialog and leaves everything as it was. */
class NoDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
