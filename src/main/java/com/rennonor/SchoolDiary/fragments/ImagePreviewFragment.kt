/*
 * Shows a list of media items full screen in a swipeable ViewPager, opening on the item at
 * position. FullScreenImageAdapter builds the pages, and this fragment keeps a "current/total"
 * counter in step with the page as the user swipes. Leaving by cancel, the back button or a tap on
 * the counter calls resetAudio on the adapter first. When the first item shown is audio, the
 * initiate flag makes the first scroll callback press that page's audio button once.
 */
package com.rennonor.SchoolDiary.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.adapter.FullScreenImageAdapter
import com.rennonor.SchoolDiary.pojo.MediaDetails
import com.rennonor.SchoolDiary.util.IOUtils
import com.rennonor.SchoolDiary.util.Logger

class ImagePreviewFragment(private val position: Int, private val mediaList: List<MediaDetails>) :
    DialogFragment() {
    /**
     * True only when the starting item's type contains "audio", and it is cleared after the single
     * automatic click.
     */
    private var initiate: Boolean = false
    private var adapter: FullScreenImageAdapter? = null

    /** The system re-creates a shown dialog (e.g. on rotation) with no arguments; the media are gone then, so it closes. */
    constructor() : this(0, ArrayList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here in onCreate, before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.ActivityTheme)
        if (mediaList.isEmpty()) dismissAllowingStateLoss()
    }

    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = getDialog()
        if (dialog != null) {
            val width: Int = ViewGroup.LayoutParams.MATCH_PARENT
            val height: Int = ViewGroup.LayoutParams.MATCH_PARENT
            dialog.window!!.setLayout(width, height)
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // adapter is assigned in onCreateView, which runs before the dialog can be cancelled.
        adapter!!.resetAudio()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.activity_fullscreen_view, container, false)

        val viewPager = view.findViewById<ViewPager>(R.id.pager)
        val txtPicNumber = view.findViewById<TextView>(R.id.txtPicNumber)
        val lyHeader = view.findViewById<RelativeLayout>(R.id.lyHeader)
        lyHeader.visibility = View.GONE
        txtPicNumber.setOnClickListener {
            adapter!!.resetAudio()
            dismiss()
        }

        val btnBack = view.findViewById<ImageButton>(R.id.btnBack)
        IOUtils.buttonEffectWhite(view.findViewById(R.id.btnBack))
        btnBack.setOnClickListener {
            adapter!!.resetAudio()
            dismiss()
        }

        if (mediaList.isNotEmpty()) {
            val mediaType = mediaList[position].type
            // Splitting "audio/mp3" on "/" keeps "audio" at index 0, so any type containing
            // "audio" matches.
            val media: Array<String> = "audio/mp3".split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            initiate = mediaType!!.contains(media[0])
            Logger.logger("item.getMediaDetails().getId()" + mediaList[position].fileName)
        }
        // The cast requires callers to pass an ArrayList, as the no-argument constructor does.
        adapter = FullScreenImageAdapter(activity, mediaList as ArrayList<MediaDetails>, initiate, true)

        viewPager.adapter = adapter
        // displaying selected image first
        viewPager.currentItem = position

        // The counter is 1-based: position 0 in a list of 3 shows "1/3".
        txtPicNumber.text = (position + 1).toString() + "/" + mediaList.size
        val btnForward = view.findViewById<ImageButton>(R.id.btnForward)
        IOUtils.buttonEffectWhite(view.findViewById(R.id.btnForward))
        IOUtils.buttonEffectWhite(view.findViewById(R.id.btnShare))
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // arg0 is the index of the leftmost visible page, so the counter and the forward
            // button update while a drag is still in progress, and audio is reset on each
            // callback.
            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {
                txtPicNumber.text = "" + (arg0 + 1) + "/" + mediaList.size
                adapter!!.resetAudio()
                val mediaType = mediaList[arg0].type
                val media: Array<String> = "application/pdf".split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Types containing "application", such as PDFs, hide the forward button; INVISIBLE
                // keeps its space in the layout.
                if (mediaType!!.contains(media[0])) {
                    btnForward.visibility = View.INVISIBLE
                } else {
                    btnForward.visibility = View.VISIBLE
                }
                if (initiate) {
                    initiate = false
                    val audioButton =
                        viewPager.getChildAt(0).findViewById<ImageView>(R.id.btnAudio)
                    audioButton.performClick()
                }
            }

            override fun onPageSelected(arg0: Int) {}
            override fun onPageScrollStateChanged(arg0: Int) {}
        })
        return view
    }
}
