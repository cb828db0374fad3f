/*
 * Lists the questions of the questionnaire being written, with per-row buttons that hand the
 * question to callbacks the screen sets. Click listeners are attached once per holder, when it is
 * created. They find the question by the holder's position at tap time, so a recycled holder
 * always reports the question it shows. setQuestions only swaps the list reference.
 * DeleteQuestionOnShowListener calls notifyDataSetChanged after it, so the rows change.
 */
package com.rennonor.SchoolDiary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.Question

/** The questions of the questionnaire being written, each with view, edit and delete buttons. */
class CreatingQuestionnairesAdapter(private var questions: ArrayList<Question>) :
    RecyclerView.Adapter<CreatingQuestionnairesAdapter.Holder>() {

    private var onEditButtonClick: ((Question) -> Unit)? = null
    private var onDeleteButtonClick: ((Question) -> Unit)? = null
    private var onViewButtonClick: ((Question) -> Unit)? = null

    fun setQuestions(questions: ArrayList<Question>) {
        this.questions = questions
    }

    fun setOnEditButtonClick(onClick: (Question) -> Unit) {
        onEditButtonClick = onClick
    }

    fun setOnDeleteButtonClick(onClick: (Question) -> Unit) {
        onDeleteButtonClick = onClick
    }

    fun setOnViewButtonClick(onClick: (Question) -> Unit) {
        onViewButtonClick = onClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(parent.context).inflate(R.layout.creating_questionnaires_item, parent, false))
        // A tap on a row with no position, or with no callback set, does nothing.
        holder.viewButton.setOnClickListener { holder.question()?.let { onViewButtonClick?.invoke(it) } }
        holder.editButton.setOnClickListener { holder.question()?.let { onEditButtonClick?.invoke(it) } }
        holder.deleteButton.setOnClickListener { holder.question()?.let { onDeleteButtonClick?.invoke(it) } }
        return holder
    }

    override fun getItemCount(): Int = questions.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Position 1 shows as "2. " followed by the question text.
        holder.questionText.text = "${position + 1}. ${questions[position].text}"
    }

    /**
     * NO_POSITION appears while a row is being removed or is not laid out yet. Returning null then
     * keeps a stale tap from reaching a callback.
     */
    private fun Holder.question(): Question? =
        if (adapterPosition == RecyclerView.NO_POSITION) null else questions[adapterPosition]

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val questionText: TextView = itemView.findViewById(R.id.questionText)
        val viewButton: Button = itemView.findViewById(R.id.viewButton)
        val editButton: Button = itemView.findViewById(R.id.editButton)
        val deleteButton: Button = itemView.findViewById(R.id.deleteButton)
    }
}
