package com.rennonor.SchoolDiary.activity.v3

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Toast
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.pojo.Question

/**
 * Gives the delete confirmation its buttons once shown: OK takes the question off the screen's
 * list and the staged list in the preferences; Cancel closes the dialog.
 */
class DeleteQuestionOnShowListener(
    private val activity: CreateQuestionnaireActivity,
    private val dialog: AlertDialog,
    private val question: Question
) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            activity.questionList.remove(question)
            UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId(), activity).questionList = activity.questionList
            activity.adapter.setQuestions(activity.questionList)
            activity.adapter.notifyDataSetChanged()
            Toast.makeText(activity, activity.getString(R.string.remove_successfully), Toast.LENGTH_SHORT).show()
            dialog.dismiss()
            // Shows the empty text again when the last question is gone.
            if (activity.questionList.isEmpty()) {
                activity.findViewById<View>(R.id.noQuestionText).visibility = View.VISIBLE
                activity.findViewById<View>(R.id.questionsText).visibility = View.GONE
            }
        }
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { dialog.dismiss() }
    }
}
