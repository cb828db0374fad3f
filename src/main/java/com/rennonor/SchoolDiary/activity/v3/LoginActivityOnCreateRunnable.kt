/*
 * Sets up the login screen in one run, taking views and shared state from the LoginActivity it is
 * given. It prepares files and moves images out of the hidden folder once. It sizes the background
 * image to 1.5 times the screen height and pans it back and forth forever, writing positions to
 * the activity's slidingImage and reading its panFromOtherEnd flag on every frame. After recording
 * startTime it posts DelayedLoginRunnable 400 ms later. It then adjusts constraints, starts the
 * registration service, clears stored push details and runs LoginImageLaunchBlock on the IO
 * dispatcher.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.content.Intent
import android.graphics.Paint
import android.graphics.Point
import android.os.Build
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.animation.ValueAnimator
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.rennonor.SchoolDiary.PreferenceManagerKt
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.RegistrationIntentService
import com.rennonor.SchoolDiary.dpToPixels
import com.rennonor.SchoolDiary.util.Constants
import com.rennonor.SchoolDiary.util.FileUtils
import java.io.File
import java.util.Date
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginActivityOnCreateRunnable constructor(val activity: LoginActivity) : Runnable {
    override fun run() {
        val countryNameText = activity.findViewById<TextView>(R.id.countryName)
        countryNameText.paintFlags = countryNameText.paintFlags or Paint.SUBPIXEL_TEXT_FLAG
        FileUtils.createFileStructure()
        // Every flavor except School_Diary gets a card colour of 0, which is fully transparent in
        // ARGB, and a logo with no padding.
        if (Constants.APP_FLAVOR != Constants.AppFlavor.School_Diary) {
            val logoImageCard = activity.findViewById<CardView>(R.id.logoImageCard)
            logoImageCard.setCardBackgroundColor(0)
            val logoImage = activity.findViewById<ImageView>(R.id.logoImage)
            logoImage.setPadding(0, 0, 0, 0)
        }
        // Move images from the old hidden folder to the visible one, once
        try {
            // The flag is set only after the loop ends without an exception, so a failed move is
            // tried again on the next launch. A missing folder still sets the flag.
            if (!PreferenceManagerKt.isFilesCopied(activity)) {
                val imagePath =
                    Environment.getExternalStorageDirectory().toString() + "/.School Diary/Media/School Diary Images/"
                val schoolDiaryImagesDir = File(imagePath)
                if (schoolDiaryImagesDir.exists()) {
                    val fileArray = activity.getListFiles(schoolDiaryImagesDir)
                    for (i in 0 until fileArray.size) {
                        activity.moveFile(
                            Environment.getExternalStorageDirectory()
                                .toString() + "/.School Diary/Media/School Diary Images/",
                            fileArray[i].name,
                            Environment.getExternalStorageDirectory()
                                .toString() + "/School Diary/Media/School Diary Images/"
                        )
                    }
                }
                PreferenceManagerKt.setIsFilesCopied(true, activity)
            }
        } catch (e: Exception) {
            // A failure is only printed, and the rest of the screen setup carries on.
            e.printStackTrace()
        }

        val wm = activity.windowManager
        val disp = wm.defaultDisplay
        val screenSize = Point()
        // getSize fills screenSize with the display width and height in pixels.
        disp.getSize(screenSize)
        val height = screenSize.y
        //Hide powered-by image on small screen devices
        if (height < dpToPixels(activity, 600)) activity.findViewById<ImageView>(R.id.poweredByImage).visibility =
            View.GONE else activity.findViewById<ImageView>(R.id.poweredByImage).visibility =
            View.VISIBLE
        val layout = activity.findViewById<FrameLayout>(R.id.loginImageLayout)
        // The image layout is made full width and exactly as tall as the screen.
        val layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        layout.layoutParams = layoutParams
        val imageView = activity.findViewById<ImageView>(R.id.loginImage)
        // This is the image width, 1.5 × height; a height of 1920 px gives 2880 px.
        val screenWidth = height.toDouble() * 1.5
        imageView.layoutParams =
            FrameLayout.LayoutParams(screenWidth.roundToInt(), height)
        // CENTER_CROP scales the picture to cover the whole 3:2 box.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // Fraction of the image width the layout cannot show, e.g. layout (screen) 1080 px wide,
        // height 1920 px: 1 - 1080 / 2880 = 0.625. The layout is not measured yet, so the screen
        // width that it fills stands in for its width.
        val diff = 1 - screenSize.x / (height.toFloat() * 1.5f)
        // The value runs linearly from 0 to diff and then back, endlessly, and each direction
        // takes 80 s.
        val animator = ValueAnimator.ofFloat(0f, diff)
        animator.setRepeatMode(ValueAnimator.REVERSE)
        animator.setRepeatCount(ValueAnimator.INFINITE)
        animator.setInterpolator(LinearInterpolator())
        animator.duration = 80000
        animator.addUpdateListener { valueAnimator ->
            var currentValue: Float? = valueAnimator.animatedValue as Float
            // When panFromOtherEnd is set the value is mirrored (diff down to 0), so the pan starts from the
            // other end.
            if (activity.panFromOtherEnd) {
                currentValue = diff - currentValue!!
            }
            // The offset is minus the value times the layout's width. The width is read on each
            // frame, when the layout has been measured.
            activity.slidingImage.setX(-(currentValue!! * layout.width))
        }
        animator.start()
        // Wall-clock time in epoch milliseconds, saved when the pan begins.
        activity.startTime = Date().time
        val cardView = activity.findViewById<CardView>(R.id.logoImageCard)
        // DelayedLoginRunnable gets this runnable and runs on the UI thread through the card's
        // handler, 400 ms from now.
        cardView.postDelayed(DelayedLoginRunnable(this), 400)

        // The set is cloned from root so that all other constraints stay as they are. Only the
        // barrier-to-description link changes, with a margin of 32 px.
        val cs = ConstraintSet()
        cs.clone(activity.findViewById<ConstraintLayout>(R.id.root))
        cs.connect(
            R.id.usernameBarrier,
            ConstraintSet.BOTTOM,
            R.id.descriptionText,
            ConstraintSet.TOP,
            32
        )
        cs.applyTo(activity.findViewById<ConstraintLayout>(R.id.root))


        //start registration service.
        activity.startService(Intent(activity, RegistrationIntentService::class.java))

        //delete previous remembered notification details
        val pushDetailsList = PreferenceManagerKt.getPushdetails(activity)
        // From KitKat on, any stored entry with null notificationText clears the whole saved list
        // by storing null. The loop keeps walking the list that was already read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (pushDetails in pushDetailsList) {
                if (pushDetails.notificationText == null) PreferenceManagerKt.setPushdetails(null, activity)
            }
        }
        // The activity acts as the coroutine scope, and the block runs on Dispatchers.IO, off the
        // main thread.
        activity.launch(context = Dispatchers.IO, block = LoginImageLaunchBlock(this))
    }
}
