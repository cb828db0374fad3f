package com.rennonor.SchoolDiary

import android.content.Context
import kotlin.math.roundToInt

/** Converts density-independent pixels to pixels of this device's screen. */
fun dpToPixels(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()
