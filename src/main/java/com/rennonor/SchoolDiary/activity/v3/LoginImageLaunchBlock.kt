/*
 * Builds a suspend block over a CoroutineScope that reads the activity from the runnable each time
 * it runs, so the decoding runs on whatever dispatcher the caller launches it with.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.graphics.BitmapFactory
import android.widget.ImageView
import com.rennonor.SchoolDiary.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Decodes the login screen's background image off the main thread, then shows it. */
@Suppress("FunctionName")
fun LoginImageLaunchBlock(onCreateRunnable: LoginActivityOnCreateRunnable): suspend CoroutineScope.() -> Unit = {
    val activity = onCreateRunnable.activity
    val bitmap = BitmapFactory.decodeResource(activity.resources, R.drawable.login_image)
    withContext(Dispatchers.Main) {
        // Views must be touched on the main thread, so only this call is switched to
        // Dispatchers.Main. A failed decode gives null, which clears the image.
        activity.findViewById<ImageView>(R.id.loginImage).setImageBitmap(bitmap)
    }
}
