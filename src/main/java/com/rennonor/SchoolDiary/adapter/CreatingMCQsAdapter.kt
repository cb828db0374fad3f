/*
 * Shows the options of the question being written, in list order. The screen can swap optionList
 * for another list. Each row's number comes from its position, not from the option.
 */
package com.rennonor.SchoolDiary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R
import java.io.Serializable

/** The options of the question being written, one numbered row each. */
class CreatingMCQsAdapter(var optionList: ArrayList<OptionData>) :
    RecyclerView.Adapter<CreatingMCQsAdapter.Holder>() {

    /** One option of a question; sent to the server as {"text": ...}. */
    class OptionData : Serializable {
        /**
         * Null until the option is typed in. A null text shows an empty row.
         */
        var text: String? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.option_item, parent, false))

    override fun getItemCount(): Int = optionList.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.optionText.text = optionList[position].text
        // Numbers start at 1: the third option shows "3.". After an option is removed, the rows
        // below are renumbered only when they are bound again.
        holder.optionNumber.text = "${position + 1}."
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val optionText: TextView = itemView.findViewById(R.id.optionText)
        val optionNumber: TextView = itemView.findViewById(R.id.optionNumber)
    }
}
