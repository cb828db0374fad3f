/*
 * Shows a full-screen bottom sheet where the user enters a questionnaire title, a description and
 * a last valid date, then opens CreateQuestionnaireActivity with those values. Tapping the date
 * row or the date text opens a Caldroid calendar dialog, and the shared listener handles the day
 * the user picks. When a day is accepted, the listener writes a readable date into the date
 * TextView and stores a server-format string in validTill. The save button checks the visible
 * fields, copies them and validTill into the Intent, starts the activity and closes the sheet.
 */
package com.rennonor.SchoolDiary.fragments

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.icu.util.Calendar
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.roomorama.caldroid.CaldroidFragment
import com.roomorama.caldroid.CaldroidListener
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.v3.CreateQuestionnaireActivity
import com.rennonor.SchoolDiary.util.DateUtils
import java.util.Date

/**
 * Package-level constant, visible to every file in com.rennonor.SchoolDiary.fragments.
 */
const val TAG = "FullScreenDialog"

/**
 * The questionnaire type is passed through unchanged as an Intent extra; it starts empty when no
 * argument is given.
 */
class CreateQuestionnaireFragment(var questionnaireType: String = "") : BottomSheetDialogFragment() {

    private lateinit var calendar: CaldroidFragment
    /**
     * Server-format date sent as "questionnaireValidity"; it stays empty until the listener
     * accepts a day.
     */
    private var validTill = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The system re-creates a shown sheet (e.g. on rotation) through the no-argument
        // constructor; its type comes back from the saved state.
        questionnaireType = savedInstanceState?.getString("questionnaireType") ?: questionnaireType
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("questionnaireType", questionnaireType)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_creating_mcqs_1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Runs from onViewCreated because every lookup goes through requireView(), which throws before
     * the view exists.
     */
    private fun init() {
        requireView().findViewById<MaterialButton>(R.id.cancelButton).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<MaterialButton>(R.id.saveButton).setOnClickListener {
            // A date counts as chosen only when the date text is not blank and no longer equals
            // the select_a_date placeholder, which the calendar title also uses.
            if (!requireView().findViewById<TextInputEditText>(R.id.questionnaireTitle).text.isNullOrBlank()
                && !requireView().findViewById<TextInputEditText>(R.id.questionnaireDescription).text.isNullOrBlank()
                && !requireView().findViewById<TextView>(R.id.textDate).text.isNullOrBlank()
                && requireView().findViewById<TextView>(R.id.textDate).text != requireContext().resources.getString(
                    R.string.select_a_date
                )
            ) {
                val intent = Intent(requireActivity(), CreateQuestionnaireActivity::class.java)
                // The key is read from the string resource R.string.type, so the receiving
                // activity has to look the type up under that same resource value.
                intent.putExtra(resources.getString(R.string.type), questionnaireType)
                intent.putExtra(
                    "questionnaireTitle",
                    requireView().findViewById<TextInputEditText>(R.id.questionnaireTitle).text.toString()
                )
                intent.putExtra(
                    "questionnaireDescription",
                    requireView().findViewById<TextInputEditText>(R.id.questionnaireDescription).text.toString()
                )
                intent.putExtra("questionnaireValidity", validTill)
                startActivity(intent)
                dismiss()
            } else {
                Toast.makeText(
                    requireActivity(),
                    "Please fill all the details",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        requireView().findViewById<CardView>(R.id.dateLayout).setOnClickListener {
            showCalendar()
        }
        requireView().findViewById<TextView>(R.id.textDate).setOnClickListener {
            showCalendar()
        }
    }

    /**
     * Stretches the dialog window to the full screen in both directions; this runs on every start,
     * after the dialog exists.
     */
    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = getDialog()
        if (dialog != null) {
            val width: Int = ViewGroup.LayoutParams.MATCH_PARENT
            val height: Int = ViewGroup.LayoutParams.MATCH_PARENT
            dialog.getWindow()!!.setLayout(width, height)
        }
    }

    /**
     * Each call builds a new calendar fragment and overwrites the calendar field, so the listener
     * closes the one shown most recently.
     */
    private fun showCalendar() {
        calendar = KeptChildManagerCaldroidFragment()
        calendar.setCaldroidListener(listener)
        // The dialog title is passed as an argument under the key "dialogTitle".
        calendar.arguments = Bundle().apply {
            this.putString("dialogTitle", requireContext().resources.getString(R.string.select_a_date))
        }
        // It is shown through the activity's fragment manager, not this sheet's child manager.
        calendar.show(requireActivity().supportFragmentManager, "CALDROID_DIALOG_FRAGMENT")
    }

    /**
     * One listener instance serves every calendar that showCalendar creates.
     */
    internal val listener = object : CaldroidListener() {
        override fun onSelectDate(date: Date, view: View) {
            val c = Calendar.getInstance()
            // The picked day comes at midnight: it is compared with the start of today, so today
            // is accepted.
            c.set(Calendar.HOUR_OF_DAY, 0)
            c.set(Calendar.MINUTE, 0)
            c.set(Calendar.SECOND, 0)
            c.set(Calendar.MILLISECOND, 0)
            // Any day before today is rejected. The calendar stays open and validTill keeps its
            // previous value.
            if (date.compareTo(c.time) < 0) {
                Toast.makeText(
                    activity,
                    requireContext().resources.getString(R.string.please_select_current_or_future_date),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                requireView().findViewById<TextView>(R.id.textDate).text =
                    DateUtils.getCommentDate(date)
                requireView().findViewById<TextView>(R.id.textDate).setTextColor(
                    Color.parseColor(
                    "#000000"
                )
                )
                // The screen shows the format from getCommentDate, while the Intent carries this
                // separate server format.
                validTill = DateUtils.getDateInServerFormat(date)
                calendar.dismiss()
            }
        }

        // Month changes, long presses and view creation are not handled.
        override fun onChangeMonth(month: Int, year: Int) {

        }

        override fun onLongClickDate(date: Date, view: View) {

        }

        override fun onCaldroidViewCreated() {

        }
    }
}
