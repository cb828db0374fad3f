package com.rennonor.SchoolDiary.activity.v2

/** Stand-in for the Razorpay payment SDK's screen. */
class RazorPaymentGatewayActivity : GatewayUnavailableActivity()
