/*
 * Lists questionnaires from a list the screen can swap with setDataSource. setDataSource does not
 * notify, so the caller must call notifyDataSetChanged. The row listener is set once per holder.
 * At tap time it reads the questionnaire at the holder's current position, so a recycled row
 * reports what it shows.
 */
package com.rennonor.SchoolDiary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse

/** The questionnaires of a child, one row each with its title and last day; a tap opens one. */
class QuestionnairesListAdapter(private var dataSource: ArrayList<QuestionnaireResponse>) :
    RecyclerView.Adapter<QuestionnairesListAdapter.Holder>() {

    private var onItemClick: ((QuestionnaireResponse) -> Unit)? = null

    fun setDataSource(dataSource: ArrayList<QuestionnaireResponse>) {
        this.dataSource = dataSource
    }

    fun setOnItemClick(onItemClick: (QuestionnaireResponse) -> Unit) {
        this.onItemClick = onItemClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(parent.context).inflate(R.layout.questionnaires_list_item, parent, false))
        holder.itemView.setOnClickListener {
            // NO_POSITION shows up while a row is removed or not yet laid out. Such taps are
            // dropped rather than indexing the list with -1.
            if (holder.adapterPosition != RecyclerView.NO_POSITION) onItemClick?.invoke(dataSource[holder.adapterPosition])
        }
        return holder
    }

    override fun getItemCount(): Int = dataSource.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val questionnaire = dataSource[position]
        holder.title.text = questionnaire.title
        // The valid_till string gets the questionnaire's own formatted last day as its argument.
        holder.validTill.text = holder.itemView.context.getString(R.string.valid_till, questionnaire.getValidTillText())
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val validTill: TextView = itemView.findViewById(R.id.validTill)
    }
}
