/*
 * Adapter for a RecyclerView that shows each option as one option_item row. Each row gets the
 * option's text and its 1-based number. Holder finds the two TextViews once, and binding only sets
 * their text.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.adapter.CreatingMCQsAdapter
import com.rennonor.SchoolDiary.pojo.QuestionType

class QuestionDetailsAdapter(
    var optionList: ArrayList<CreatingMCQsAdapter.OptionData>,
    var questionType: QuestionType
) : RecyclerView.Adapter<QuestionDetailsAdapter.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view: View =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.option_item, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        // One row per option, so an empty list shows no rows.
        return optionList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.optionText.text = optionList[position].text
        // Numbers start at 1: position 0 shows "1.", position 2 shows "3.".
        holder.optionNumberText.text = "" + (position + 1) + "."
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var optionText: TextView
        var optionNumberText: TextView

        /**
         * The lookups run once per holder, and the holder is reused each time RecyclerView binds a
         * new position.
         */
        init {
            optionText = itemView.findViewById(R.id.optionText)
            optionNumberText = itemView.findViewById(R.id.optionNumber)
        }
    }
}
