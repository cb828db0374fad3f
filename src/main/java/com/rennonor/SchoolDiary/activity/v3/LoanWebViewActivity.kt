package com.rennonor.SchoolDiary.activity.v3

import com.rennonor.SchoolDiary.activity.GatewayWebViewActivity

/** Opens the fee loan page, given as the extra "url". */
class LoanWebViewActivity : GatewayWebViewActivity() {
    override val urlExtra = "url"
}
