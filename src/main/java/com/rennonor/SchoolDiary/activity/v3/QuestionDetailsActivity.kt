/*
 * Shows one question read-only, using the Question and the isText flag passed in the intent. It
 * sets the question text and a label for its type. Unless isText is set, it lists the options
 * through QuestionDetailsAdapter in a vertical list. The toolbar's back arrow closes the screen.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.Question
import com.rennonor.SchoolDiary.pojo.QuestionType

class QuestionDetailsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_details)
        findViewById<Toolbar>(R.id.toolbar).setTitle("Question details")
        setSupportActionBar(findViewById(R.id.toolbar))
        // The false here is replaced at once by the "isText" extra, which itself defaults to
        // false.
        var isText = false
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()!!.setHomeAsUpIndicator(R.drawable.btn_back)
        // The caller must put a Question under "question". A missing or wrong extra makes this
        // cast throw.
        val question: Question = getIntent().getSerializableExtra("question") as Question
        isText = getIntent().getBooleanExtra("isText", false)
        findViewById<TextView>(R.id.questionText).text = question.text
        // Any type not matched below leaves the label with whatever the layout holds.
        if (question.type == QuestionType.SINGLE_SELECT) {
            findViewById<TextView>(R.id.questionTypeText).text = "(Single choice)"
        } else if (question.type == QuestionType.MULTIPLE_SELECT) {
            findViewById<TextView>(R.id.questionTypeText).text = "(Multiple choice)"
        } else if (question.type == QuestionType.TEXT) {
            findViewById<TextView>(R.id.questionTypeText).text = "(Text)"
        } else if (question.type == QuestionType.UPLOAD_DOCUMENT) {
            findViewById<TextView>(R.id.questionTypeText).text = "(Requires image)"
        }
        // With isText true the list is hidden and options are never read. Otherwise options and
        // type must be non-null, or the !! operators throw.
        if (isText) findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE else {
            val layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
            val adapter = QuestionDetailsAdapter(question.options!!, question.type!!)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            adapter.notifyDataSetChanged()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // app icon in action bar clicked; go home
            finish()
        }
        // True is returned for every item, so each menu click counts as handled, not just home.
        return true
    }
}
