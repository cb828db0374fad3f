/*
 * Shared intent extra keys come first, followed by an activity that builds a questionnaire from a
 * passed-in title, description, type and validity, plus questions made in CreateMcqsActivity.
 * Question screens open from a floating action menu or from the adapter's edit button. onResume
 * reloads the question list from UserPreferenceManager into the adapter each time this screen
 * returns. The save action wraps the list in a QuestionnairePayload and posts it through the view
 * model, and a true posted value removes the "question_list" preference entry and closes the
 * screen. The same entry is also removed on opening and on a confirmed exit.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.adapter.CreatingQuestionnairesAdapter
import com.rennonor.SchoolDiary.pojo.Question
import com.rennonor.SchoolDiary.pojo.QuestionType
import com.rennonor.SchoolDiary.pojo.QuestionnairePayload
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.CreateQuestionnaireViewModel

import kotlinx.android.synthetic.main.activity_create_questionnaire.*

import java.io.Serializable

/**
 * Keys for the intent extras passed between this activity, CreateMcqsActivity and
 * QuestionDetailsActivity; several calls below use the same values as string literals, so both
 * have to change together.
 */
const val IS_TEXT = "isText"
const val IS_ATTACHMENT = "isAttachment"
const val IS_VIEW = "isView"
const val QUESTIONNAIRE_TITLE = "questionnaireTitle"
const val QUESTIONNAIRE_DESCRIPTION = "questionnaireDescription"
const val QUESTIONNAIRE_VALIDITY = "questionnaireValidity"
const val QUESTION = "question"
const val QUESTIONNAIRE_ID = "questionnaireId"
/**
 * Position of an edited question in the list; CreateMcqsActivity replaces that entry when the
 * index is in range and appends otherwise.
 */
const val QUESTION_INDEX = "questionIndex"

class CreateQuestionnaireActivity : AppCompatActivity() {
    lateinit var adapter: CreatingQuestionnairesAdapter
    /**
     * Mirrors the FAB menu's open state for onPause, which closes the menu when this is true.
     */
    var isFabOpen = false
    private lateinit var preferences: SharedPreferences

    private lateinit var viewModel: CreateQuestionnaireViewModel
    /**
     * Replaced as a whole by onResume and the questions observer rather than edited in place; the
     * adapter only sees a new list through setQuestions.
     */
    var questionList = arrayListOf<Question>()
    private var questionnaireTitleString: String = ""
    private var questionnaireDescriptionString: String = ""
    private var questionnaireValidity: String = ""
    private var questionnaireType: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_questionnaire)
        init()
    }

    private fun init() {
        // The key for the type extra is itself a string resource, and the value also goes into the
        // toolbar title as "Create " followed by the type.
        questionnaireType = intent.getStringExtra(resources.getString(R.string.type))
        questionnaireValidity = intent.getStringExtra("questionnaireValidity")
        questionnaireTitleString = intent.getStringExtra("questionnaireTitle")
        questionnaireDescriptionString = intent.getStringExtra("questionnaireDescription")
        toolbar.title = "Create $questionnaireType"
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)
        questionnaireTitle.text = questionnaireTitleString
        questionnaireDescription.text = questionnaireDescriptionString
        preferences = UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId()).userSharedPreferences
        // Removes the "question_list" entry each time the screen is created; the same removal runs
        // after a successful post and on a confirmed exit.
        preferences.edit().remove("question_list").apply()
        viewModel = ViewModelProviders.of(this)[CreateQuestionnaireViewModel::class.java]
        // Starts and shows the progress view while loading is true, and hides and stops it
        // otherwise.
        viewModel.loading.observe(this, Observer {
            if (it == true) {
                progressView.start()
                progressView.visibility = View.VISIBLE
            } else {
                progressView.visibility = View.GONE
                progressView.stop()

            }
        })

        // After a successful post, the stored entry is removed before the screen finishes.
        viewModel.posted.observe(this, Observer {
            if (it == true) {
                Logger.logger("posted", "Success")
                preferences.edit().remove("question_list").apply()
                finish()
            }
        })
        viewModel.deleted.observe(this, Observer {
            if (it == true) {
                Toast.makeText(
            this,
            resources.getString(R.string.remove_successfully),
            Toast.LENGTH_SHORT
                ).show()
                Logger.logger("Deleted", "Success")
            }
        })
        // A non-null list from the view model replaces questionList, but the adapter keeps the
        // list it already holds until onResume calls setQuestions.
        viewModel.questions.observe(this, Observer {
            if (it != null) {
                questionList = it
                noQuestionText.visibility = View.VISIBLE
            }
        })
        // Any error hides and stops the progress view and shows the message as a long toast.
        viewModel.error.observe(this, Observer {
            progressView.visibility = View.GONE
            progressView.stop()
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()

        })
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        // The adapter starts on the initial empty list; onResume swaps in the stored one.
        adapter = CreatingQuestionnairesAdapter(questionList)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
        fabListeners()
        // Editing opens CreateMcqsActivity with the question and its index. indexOf compares with
        // equals and gives -1 for a question not in the list, which makes CreateMcqsActivity
        // append instead of replace. The screen is started without a result request, so edits come
        // back through the stored list that onResume reads.
        adapter.setOnEditButtonClick {
            Logger.logger("onClick = onEditButtonClick")
            val intent = Intent(this, CreateMcqsActivity::class.java)
            intent.putExtra("isView", true)
            intent.putExtra("questionnaireId", 0)
            intent.putExtra("question", it as Serializable)
            intent.putExtra(QUESTION_INDEX, questionList.indexOf(it))
            // Choice questions get neither flag, so CreateMcqsActivity shows its choice form with
            // the type already set.
            if (it.type == QuestionType.UPLOAD_DOCUMENT)
                intent.putExtra("isAttachment", true)
            else if (it.type == QuestionType.TEXT)
                intent.putExtra("isText", true)
            startActivity(intent)
        }
        adapter.setOnDeleteButtonClick {
            deleteQuestion(it)
            Logger.logger("onClick = onDeleteButtonClick")
        }
        // Viewing passes the same type flags to QuestionDetailsActivity, and choice questions get
        // isAttachment set explicitly to false.
        adapter.setOnViewButtonClick {
            Logger.logger("onClick = onViewButtonClick")
            val intent = Intent(this, QuestionDetailsActivity::class.java)
            intent.putExtra("question", it as Serializable)
            if (it.type == QuestionType.UPLOAD_DOCUMENT)
                intent.putExtra("isAttachment", true)
            else if (it.type == QuestionType.TEXT)
                intent.putExtra("isText", true)
            else
                intent.putExtra("isAttachment", false)
            startActivity(intent)
        }
    }

    /**
     * Builds a confirmation dialog whose buttons have no listeners of their own;
     * DeleteQuestionOnShowListener is attached for when it shows and receives both the dialog and
     * the question.
     */
    private fun deleteQuestion(question: Question) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.app_name))
        builder.setPositiveButton(resources.getString(R.string.ok), null)
        builder.setNegativeButton(resources.getString(R.string.cancel), null)
        // Substitutes "remove" for the "{0}" placeholder in the resource text, matching case
        // exactly.
        builder.setMessage(
            resources.getString(R.string.do_you_want_to_delete_this_entry).replace(
                "{0}",
                "remove",
                false
            )
        )
        val dialog = builder.create()
        dialog.setOnShowListener(DeleteQuestionOnShowListener(this, dialog, question))
        dialog.show()
    }

    /**
     * Called from init and again from onRestart. Each call hides the three mini buttons and starts
     * the local isOpen at false, so the menu toggle begins closed again after the activity comes
     * back. isOpen lives only in these click listeners, while isFabOpen copies it for onPause.
     */
    private fun fabListeners() {
        fabMcq.visibility = View.GONE
        fabAttachMedia.visibility = View.GONE
        fabText.visibility = View.GONE
        var isOpen = false
        val fabClose = AnimationUtils.loadAnimation(this, R.anim.fab_close)
        val fabOpen = AnimationUtils.loadAnimation(this, R.anim.fab_open)
        val fabClock = AnimationUtils.loadAnimation(this, R.anim.fab_rotate_clock)
        val fabAntiClock = AnimationUtils.loadAnimation(this, R.anim.fab_rotate_anticlock)

        // Each tap on the main button flips the menu. Closing plays fab_close on the mini buttons
        // and rotates the main one back; opening makes them visible, plays fab_open and rotates
        // the main button forward.
        createQuestion.setOnClickListener {
            if (isOpen) {
                isFabOpen = false
                textViewMcq.visibility = View.GONE
                textViewMedia.visibility = View.GONE
                tvText.visibility = View.GONE
                fabAttachMedia.startAnimation(fabClose)
                fabMcq.startAnimation(fabClose)
                fabText.startAnimation(fabClose)
                createQuestion.startAnimation(fabAntiClock)
                fabAttachMedia.isClickable = false
                fabMcq.isClickable = false
                isOpen = false
            } else {
                isFabOpen = true
                textViewMcq.visibility = View.VISIBLE
                textViewMedia.visibility = View.VISIBLE
                tvText.visibility = View.VISIBLE

                fabMcq.visibility = View.VISIBLE
                fabAttachMedia.visibility = View.VISIBLE
                fabText.visibility = View.VISIBLE
                fabAttachMedia.startAnimation(fabOpen)
                fabMcq.startAnimation(fabOpen)
                fabText.startAnimation(fabOpen)
                createQuestion.startAnimation(fabClock)
                fabAttachMedia.isClickable = true
                fabMcq.isClickable = true
                isOpen = true
            }
        }
        // The three mini buttons launch CreateMcqsActivity with request code 11 and differ only in
        // their flags: isAttachment false for a choice question, isAttachment true for an upload
        // question, and isText true for a text question.
        fabMcq.setOnClickListener {
            val intent = Intent(this, CreateMcqsActivity::class.java)
            intent.putExtra("isAttachment", false)
            intent.putExtra("questionnaireId", 0)
            startActivityForResult(intent, 11)
            isOpen = true
        }
        fabAttachMedia.setOnClickListener {
            val intent = Intent(this, CreateMcqsActivity::class.java)
            intent.putExtra("isAttachment", true)
            intent.putExtra("questionnaireId", 0)
            startActivityForResult(intent, 11)
            isOpen = true
        }
        fabText.setOnClickListener {
            val intent = Intent(this, CreateMcqsActivity::class.java)
            intent.putExtra("isAttachment", false)
            intent.putExtra("isText", true)
            intent.putExtra("questionnaireId", 0)
            startActivityForResult(intent, 11)

            isOpen = true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_loader, menu)
        return true
    }

    /**
     * Up runs the same exit confirmation as back, save runs uploadData, and every item reports
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> showDialog()
            R.id.action_update -> uploadData()
        }
        return true
    }

    /**
     * Posts the title, type, current questionList and validity as one QuestionnairePayload; on
     * success the posted observer finishes the screen.
     */
    private fun uploadData() {
        val title = questionnaireTitle.text.toString()
        val description = questionnaireDescription.text.toString()
        val questionnairePayload =
                QuestionnairePayload(title, questionnaireType, questionList, questionnaireValidity)
        viewModel.postQuestions(questionnairePayload, AppRennonor.getLoggedInUserId())
    }

    override fun onResume() {
        super.onResume()
        // Reloads the stored question list whenever it is non-empty, so questions added or edited
        // in CreateMcqsActivity appear on return; a null or empty stored list leaves the in-memory
        // list as it is.
        if (!UserPreferenceManager.forUser(
                AppRennonor.getLoggedInUserId(),
                this
            ).questionList.isNullOrEmpty()
        ) {
            questionList = UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId(), this)
                .questionList!!
            adapter.setQuestions(questionList)
            adapter.notifyDataSetChanged()
        }
        // Switches between the empty-state text and the questions heading based on the list now
        // shown.
        if (questionList.isEmpty()) {
            noQuestionText.visibility = View.VISIBLE
            questionsText.visibility = View.GONE
        } else {
            noQuestionText.visibility = View.GONE
            questionsText.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 11 is the result code CreateMcqsActivity sets after saving, and the same number is used
        // as the request code when launching it.
        if (resultCode == 11) {
            if (data != null) {
                val question = data.getSerializableExtra("question") as Question?
            }
        }
    }

    /**
     * Closes an open FAB menu when the screen is paused, for example when a mini button launches
     * CreateMcqsActivity.
     */
    override fun onPause() {
        super.onPause()
        if (isFabOpen) {
            closeFab()
        }
    }

    /**
     * Starts the closing animations, then hides the mini buttons and labels and clears their
     * animations. Only isFabOpen is reset here; the local toggle in fabListeners is reset when
     * onRestart calls it again.
     */
    private fun closeFab() {
        createQuestion.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fab_rotate_anticlock))
        fabAttachMedia.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fab_close))
        fabMcq.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fab_close))
        fabText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fab_close))
        tvText.visibility = View.GONE
        textViewMcq.visibility = View.GONE
        textViewMedia.visibility = View.GONE
        fabMcq.visibility = View.GONE
        fabAttachMedia.visibility = View.GONE
        fabText.visibility = View.GONE
        fabMcq.clearAnimation()
        fabAttachMedia.clearAnimation()
        fabText.clearAnimation()
        isFabOpen = false
    }

    /**
     * Rebuilds the FAB listeners so their toggle state matches the menu that onPause closed.
     */
    override fun onRestart() {
        super.onRestart()
        fabListeners()
    }

    /**
     * Back asks for confirmation instead of closing at once.
     */
    override fun onBackPressed() {
        showDialog()
    }

    /**
     * Yes removes the stored "question_list" entry and finishes, and No is handled by
     * NoDialogClickListener; with setCancelable(false) the dialog stays up until a button is
     * pressed.
     */
    private fun showDialog() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setMessage("Are you sure you want to without saving?").setCancelable(false)
            .setPositiveButton(
                "Yes",
                DialogInterface.OnClickListener { dialog, id ->
                    preferences.edit().remove("question_list").apply()
                    finish()
                })
            .setNegativeButton("No", NoDialogClickListener())
        val alert = builder.create()
        alert.show()
    }
}
