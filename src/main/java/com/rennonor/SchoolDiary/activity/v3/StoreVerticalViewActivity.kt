package com.rennonor.SchoolDiary.activity.v3

import android.os.Bundle
import com.rennonor.SchoolDiary.activity.BaseActivity

/** The school store of the child in the extra "child_details". */
class StoreVerticalViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
