/*
 * Lets the user write or edit one question (a single- or multi-select choice, a document upload,
 * or free text) and merges it into the logged-in user's stored question list. init reads the
 * QUESTION, QUESTION_INDEX, IS_ATTACHMENT and IS_TEXT extras and fills the form when a question is
 * passed in. It also binds optionList to CreatingMCQsAdapter, so options added through onAddField
 * appear in the list. The toolbar save action runs uploadData, which checks the form with
 * canProceed, fills the question from the inputs and saves the merged list through the view model.
 * It then returns the question with result code 11 and finishes. Back and up both ask for
 * confirmation before leaving without saving.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.adapter.CreatingMCQsAdapter
import com.rennonor.SchoolDiary.pojo.Question
import com.rennonor.SchoolDiary.pojo.QuestionType
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.CreateMCQViewModel

import kotlinx.android.synthetic.main.activity_create_mcqs.*

class CreateMcqsActivity : AppCompatActivity() {

    // Built on optionList in init; onAddField calls notifyDataSetChanged on it after each new
    // option.
    private lateinit var adapter: CreatingMCQsAdapter
    private var optionList = ArrayList<CreatingMCQsAdapter.OptionData>()
    private lateinit var viewModel: CreateMCQViewModel
    // Stays null until the type dialog picks a type or an edited question supplies one; in the
    // choice-question path uploadData writes it into the question as it stands.
    private var questionType: QuestionType? = null
    private lateinit var question: Question
    // isAttachment and isText come from intent extras and decide which inputs are shown, which
    // checks canProceed runs and which type uploadData writes; canProceed tests isText first while
    // uploadData tests isAttachment first.
    private var isAttachment = false
    private var isText = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_mcqs)
        init()
        // Starts and shows the progress view while the view model reports loading, and hides and
        // stops it for any other value.
        viewModel.loading.observe(this, {
            if (it == true) {
                progressView.start()
                progressView.visibility = View.VISIBLE
            } else {
                progressView.visibility = View.GONE
                progressView.stop()
            }
        })
        // A true posted value closes the screen; uploadData also finishes on its own right after
        // saving.
        viewModel.posted.observe(this, {
            if (it == true) {
                Logger.logger("posted", "Success")
                finish()
            }
        })
        // Any error stops the progress view and shows the message as a long toast.
        viewModel.error.observe(this, {
            progressView.visibility = View.INVISIBLE
            progressView.stop()
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
        })
    }

    private fun init() {
        toolbar.title="Question"
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        viewModel = ViewModelProviders.of(this).get(CreateMCQViewModel::class.java)
        // With no QUESTION extra a blank Question is created, and uploadData later fills in its
        // text, type and options.
        question = if (intent.getSerializableExtra(QUESTION) != null) {
            intent.getSerializableExtra(QUESTION) as Question
        } else {
            Question()
        }
        isAttachment = intent.getBooleanExtra(IS_ATTACHMENT, false)
        isText = intent.getBooleanExtra(IS_TEXT, false)
        // A question opened for editing shows what it holds.
        if (intent.getSerializableExtra(QUESTION) != null) {
            qNameText.setText(question.text)
            imageQuestionEdt.setText(question.text)
            // Copies the stored options into optionList, the list the adapter is built on further
            // down, so they show before any new ones are added; null options leave the list empty.
            question.options?.let { optionList.addAll(it) }
            questionType = question.type
            // Only the two choice types set a label here; any other type leaves selectedType
            // unchanged.
            when (question.type) {
                QuestionType.SINGLE_SELECT -> selectedType.text = "Single-select(radio buttons)"
                QuestionType.MULTIPLE_SELECT -> selectedType.text = "Multi-select(checkboxes)"
                else -> {}
            }
        }
        // Text questions hide the option area and the choice-question input and show the separate
        // text-question field instead.
        if (isText) {
            constraintLayout.visibility = View.GONE
            recyclerView.visibility = View.GONE
            imageQuestionLayout.visibility = View.VISIBLE
        }
        // Attachment questions have no type to choose, so the type selector is hidden.
        if (isAttachment) {
            selectQuestionTypeLayout.visibility = View.GONE
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = CreatingMCQsAdapter(optionList)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
        selectQuestionTypeLayout.setOnClickListener {
            showDialog()
        }
        addOption.setOnClickListener {
            onAddField()
        }

        // questionType is only set at this point when editing, so an edited upload-document
        // question hides every option input, while a new attachment question, with questionType
        // still null, keeps them.
        if(questionType != null && questionType == QuestionType.UPLOAD_DOCUMENT) {
            optionLayout.visibility = View.GONE
            addOption.visibility = View.GONE
            recyclerView.visibility = View.GONE
        }
    }

    private fun onAddField() {
        // Blank or whitespace-only input is rejected with a toast, and nothing is added.
        if (optionEdtText.text.isNullOrBlank()) {
            Toast.makeText(this, "Please enter valid options", Toast.LENGTH_SHORT).show()
        } else {
            val option = CreatingMCQsAdapter.OptionData()
            option.text = optionEdtText.text.toString()
            optionList.add(option)
            adapter.notifyDataSetChanged()
            // Clears the input so the next option starts empty.
            optionEdtText.setText("")
        }
    }

    private fun uploadData() {
        // Nothing is saved while canProceed reports a problem; it has already marked the fields or
        // shown a toast.
        if (canProceed()) {
            if (isAttachment) {
                question.text = qNameText.text.toString()
                question.type = QuestionType.UPLOAD_DOCUMENT
                question.options = adapter.optionList
            } else if (isText) {
                question.text = imageQuestionEdt.text.toString()
                question.type = QuestionType.TEXT
                // Text questions carry no options.
                question.options = null
            } else {
                question.text = qNameText.text.toString()
                question.type = questionType
                question.options = adapter.optionList
            }

            // Merges the question into the stored list. With a non-empty stored list, a
            // QUESTION_INDEX inside its range replaces that entry, and any other index appends.
            // With a null or empty list, a new one-item list is made. Example: for a stored list
            // of three, index 1 replaces the second entry, while the default index -1 appends a
            // fourth.
            val updateQuestionList = if (UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId(), this).questionList
                            ?.isNotEmpty() == true) {
                val questionList = UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId(), this).questionList
                // An edited question takes the place it came from.
                val index = intent.getIntExtra(QUESTION_INDEX, -1)
                if (index in questionList!!.indices) questionList[index] = question else questionList.add(question)
                questionList
            } else {
                val questions = ArrayList<Question>()
                questions.add(question)
                questions
            }
            viewModel.saveQuestionInPref(AppRennonor.getLoggedInUserId(), updateQuestionList)
            val intent = Intent()
            intent.putExtra(QUESTION, question)
            // 11 is the result code CreateQuestionnaireActivity checks in onActivityResult.
            setResult(11, intent)
            finish()
        }
    }


    private fun showDialog() {
        // Resets the label to the placeholder first, so closing the dialog without a choice leaves
        // the placeholder, which canProceed then rejects.
        selectedType.text = "Select Question type"
        val items = arrayOf("Single-select(radio buttons)", "Multi-select(checkboxes)")
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Select Question type")
        builder.setItems(items) { dialog, which ->
            selectedType?.text = items[which]
            // Positions follow items: 0 is single-select and 1 is multi-select.
            when (which) {
                0 -> {
                    questionType = QuestionType.SINGLE_SELECT
                }
                1 -> {
                    questionType = QuestionType.MULTIPLE_SELECT
                }
            }
            dialog.dismiss()
        }
        builder.show()
    }

    // Field errors are collected so several messages can show at once, except the option-count
    // check, which returns false right after its toast. Text questions need only non-blank text.
    // Attachments need question text and at least two options. Choice questions also need a chosen
    // type, which is detected by the label still matching the placeholder, ignoring case.
    private fun canProceed(): Boolean {
        var canProceed = true
        if (isText) {
            if (imageQuestionEdt.text.isNullOrBlank()) {
                canProceed = false
                imageQuestionTextLayout.error = "Please enter a question."
            }
        } else {
            if (isAttachment) {//for attachment only enter question and options no need for question type
                if (qNameText != null) {
                    if (qNameText.text.isNullOrBlank()) {
                        canProceed = false
                        qNameText.error = "Please enter a question."
                    }
                }
                // Fewer than two options fails: with one option the toast shows and false is
                // returned, even when the question text is filled.
                if (optionList.isEmpty() || optionList.size < 2) {
                    Toast.makeText(this, "Options should be more than two.", Toast.LENGTH_SHORT).show()
                    return false
                }
            } else {
                if (selectedType != null) {//select a question type
                    if (selectedType.text.toString().equals("Select Question type", true)) {
                        canProceed = false
                        selectedType.error = "Please select question type."
                    }
                }
                if (qNameText != null) {  //write the question text..
                    if (qNameText.text.isNullOrBlank()) {
                        canProceed = false
                        qNameText.error = "Please enter a question."
                    }
                }
                if (optionList.isEmpty() || optionList.size < 2) {  //options
                    Toast.makeText(this, "Options should be more than two.", Toast.LENGTH_SHORT).show()
                    return false
                }
            }
        }
        return canProceed
    }

    // Back goes through the same confirmation as the up button instead of closing at once.
    override fun onBackPressed() {
        showAlertDialog()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_loader, menu)
        return true
    }

    @SuppressLint("NonConstantResourceId")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item returns true, so the click counts as handled; ids other than these two do
        // nothing.
        when (item.itemId) {
            R.id.action_update -> {
                uploadData()
            }
            android.R.id.home -> showAlertDialog()
        }
        return true
    }

    private fun showAlertDialog() {
        val builder = AlertDialog.Builder(this)
        // Yes closes without saving and No only dismisses; with setCancelable(false) the dialog
        // stays up until a button is pressed.
        builder.setMessage("Are you sure you want to without saving?")
                .setCancelable(false)
                .setPositiveButton("Yes") { _, _ -> finish() }
                .setNegativeButton("No") { dialog, _ -> dialog.cancel() }
        val alert = builder.create()
        alert.show()
    }
}
