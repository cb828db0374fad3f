package com.rennonor.SchoolDiary.activity.v2

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.rennonor.SchoolDiary.R

/**
 * Stand-in for a payment gateway SDK's screen, which is not part of this build: it says so, and
 * nothing is paid.
 */
open class GatewayUnavailableActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.payment_gateway_unavailable) })
    }
}
