package com.rennonor.SchoolDiary.activity.v2

/** Stand-in for the Atom payment SDK's screen. */
class AtomPaymentGatewayActivity : GatewayUnavailableActivity()
