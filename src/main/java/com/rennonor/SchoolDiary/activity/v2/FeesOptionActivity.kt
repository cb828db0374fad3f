package com.rennonor.SchoolDiary.activity.v2

/** Stand-in for the Citrus payment SDK's screen. */
class FeesOptionActivity : GatewayUnavailableActivity()
