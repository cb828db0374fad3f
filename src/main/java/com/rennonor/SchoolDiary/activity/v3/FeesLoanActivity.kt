package com.rennonor.SchoolDiary.activity.v3

import com.rennonor.SchoolDiary.activity.v2.FeesActivity

/** The fee screen that the Euro flavor picks: FeesActivity, which shows its loan button there. */
class FeesLoanActivity : FeesActivity()
