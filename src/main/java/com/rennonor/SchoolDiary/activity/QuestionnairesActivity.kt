/*
 * Shows a list of questionnaires for one child and type, either the open ones or the submitted
 * ones depending on an intent flag. onCreate reads the intent extras, wires the view model's
 * loading and questionnaire LiveData to a progress spinner and a RecyclerView adapter, and onStart
 * asks the view model to load with that same childId, flag and type, so the list is requested
 * again each time the screen becomes visible. Tapping a row opens QuestionnaireActivity, the
 * options menu reopens this activity in submitted mode, and onCreate(View) shows
 * CreateQuestionnaireFragment as a dialog.
 */
package com.rennonor.SchoolDiary.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rey.material.widget.FloatingActionButton
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.v3.CreateQuestionnaireActivity
import com.rennonor.SchoolDiary.adapter.QuestionnairesListAdapter
import com.rennonor.SchoolDiary.fragments.CreateQuestionnaireFragment
import com.rennonor.SchoolDiary.viewmodels.QuestionnairesActivityViewModel

class QuestionnairesActivity: AppCompatActivity() {
    /**
     * Chooses between the open and the submitted list; it sets the title, decides whether the
     * options menu is inflated and is passed to every load request.
     */
    private var submittedScreen = false
    var type = ""
    var childId = 1L

    private lateinit var questionnairesRecyclerView: RecyclerView
    private lateinit var questionnairesViewAdapter: QuestionnairesListAdapter
    private lateinit var questionnairesViewManager: RecyclerView.LayoutManager

    private lateinit var viewModel: QuestionnairesActivityViewModel

    private lateinit var progressView: ProgressView

    private lateinit var createQuestionnaireButton: FloatingActionButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questionnaires)

        submittedScreen = intent.getBooleanExtra("submitted", false)
        // Falls back to 0 when the extra is missing, replacing the field's initial 1.
        childId = intent.getLongExtra("childId", 0)
        // The caller must supply this extra, since type is a non-null String; the key comes from a
        // string resource, and the same key is used on every intent this screen sends.
        type = intent.getStringExtra(resources.getString(R.string.type))

        // For example, a type of "Surveys" gives the title "Submitted Surveys" on the submitted
        // screen and plain "Surveys" otherwise.
        if (submittedScreen) {
            supportActionBar?.title = "Submitted $type"
        } else {
            supportActionBar?.title = type
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        progressView = this.findViewById(R.id.progressView)
        createQuestionnaireButton = this.findViewById(R.id.createButton);


        viewModel = ViewModelProviders.of(this).get(QuestionnairesActivityViewModel::class.java)

        // True starts and shows the spinner; false or null hides and stops it.
        viewModel.getLoading().observe(this) {
            if (it == true) {
                progressView.start()
                progressView.visibility = View.VISIBLE
            } else {
                progressView.visibility = View.GONE
                progressView.stop()
            }
        }

        // LiveData delivers only once the activity is started, after onCreate has finished, so the
        // adapter created below is ready by then; null emissions are skipped.
        viewModel.getQuestionnaires().observe(this) {
            if (it == null) {
                return@observe
            }

            // The whole list is replaced and every row is redrawn.
            questionnairesViewAdapter.setDataSource(it)
            questionnairesViewAdapter.notifyDataSetChanged()
        }

        questionnairesViewManager = LinearLayoutManager(this)
        questionnairesViewAdapter = QuestionnairesListAdapter(arrayListOf())

        questionnairesRecyclerView = findViewById<RecyclerView>(R.id.questionnairesRecyclerView).apply {
            layoutManager = questionnairesViewManager
            adapter = questionnairesViewAdapter
        }

        questionnairesViewAdapter.setOnItemClick {
            val intent = Intent(this, QuestionnaireActivity::class.java).apply {
                // If QuestionnaireActivity is already in the back stack, the activities above it
                // are cleared and that instance receives the intent instead of a new one being
                // stacked.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("id", it.id)
                putExtra("childId", childId)
                putExtra(resources.getString(R.string.type), this@QuestionnairesActivity.type)
            }
            startActivity(intent)
        }

        // Any role other than "user", compared ignoring case, shows the create button; userRole
        // must be non-null here or the !! throws.
        val userRole = UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId(), this).userRole
        if (!userRole!!.equals("user", true)){
            createQuestionnaireButton.visibility = View.VISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The submitted screen inflates no menu, so it offers no way to open itself again;
        // returning true still displays the menu.
        if (!submittedScreen) {
            menuInflater.inflate(R.menu.menu_questionnaires, menu)
            val item = menu?.findItem(R.id.submittedQuestionnaires)
            item?.title = "Submitted $type"
        }

        return true
    }

    /**
     * The submitted item starts a new instance of this activity with the same type and childId,
     * and Up simply finishes; true is returned for every item, handled or not.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.submittedQuestionnaires -> {
                val intent = Intent(this, QuestionnairesActivity::class.java).apply {
                    putExtra("submitted", true)
                    putExtra(resources.getString(R.string.type), this@QuestionnairesActivity.type)
                    putExtra("childId", childId)
                }
                startActivity(intent)
            }

            android.R.id.home -> {
                finish()
            }
        }

        return true
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning from a questionnaire or the create flow reloads the
        // list.
        viewModel.loadQuestionnaires(childId, submittedScreen, type)
    }

    private fun surveyTitleDialog() {
        // setup the alert builder
        val builder = AlertDialog.Builder(this)

        // inflate the dialog layout
        val dialogView = layoutInflater.inflate(R.layout.survey_details_editor, null)
        // Both fields must be non-empty when OK is pressed; otherwise only a toast appears and the
        // dialog still closes, because an AlertDialog button dismisses it.
        val questionnaireTitle = dialogView.findViewById<EditText>(R.id.questionnaireTitle)
        val questionnaireDescription = dialogView.findViewById<EditText>(R.id.questionnaireDescription)

        // add the buttons
        builder.setView(dialogView)
            .setPositiveButton("OK") { _, _ ->
                if (questionnaireTitle.getText().isNotEmpty() && questionnaireDescription.getText().isNotEmpty()) {
                    val title = questionnaireTitle.getText()
                    val description = questionnaireDescription.getText()
                    val intent = Intent(this, CreateQuestionnaireActivity::class.java).apply {
                        putExtra(resources.getString(R.string.type), this@QuestionnairesActivity.type)
                        putExtra("questionnaireTitle", title.toString())
                        putExtra("questionnaireDescription", description.toString())
                    }
                    startActivity(intent)
                } else {
                    Toast.makeText(this, "Please fill both the details", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }
            .setCancelable(false)

        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Has the View-parameter shape that a layout onClick attribute calls; the fragment is made
     * non-cancelable, so the dialog's own controls must close it.
     */
    fun onCreate(view: View) {
        val newFragment = CreateQuestionnaireFragment(type)
        newFragment.isCancelable = false
        newFragment.show(supportFragmentManager, "FullScreenDialog")
    }
}
