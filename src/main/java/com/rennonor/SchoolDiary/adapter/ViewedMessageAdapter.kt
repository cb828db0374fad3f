/*
 * Feeds a ListView with the users who have read a message, listed with the newest read time first.
 * The constructor copies the given list, sorted by the parsed read date. getView builds each row
 * with fixed fonts and shows the full name and a readable read time. clear empties the copy and
 * asks the view to redraw.
 */
package com.rennonor.SchoolDiary.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.UserViewMessage
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.FontUtils

import java.util.Calendar

class ViewedMessageAdapter(val context: Context, data: List<UserViewMessage>) : BaseAdapter() {
    private var inflater: LayoutInflater? = null
    /**
     * Each readDate is parsed into a Calendar, which compares by instant, so descending order puts
     * the latest read on top; sorting into a new list leaves the caller's list untouched.
     */
    private var data = ArrayList<UserViewMessage>(data.sortedByDescending {
        Calendar.getInstance().apply { time = DateUtils.getDateFromString(it.readDate) }
    })
    internal var deletePosition: Int = 0
    inner class ViewHolder {
        internal var nameText: TextView? = null
        internal var nameValue: TextView? = null
        internal var seenOnText: TextView? = null
        internal var seenOnValue: TextView? = null
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): UserViewMessage {
        return data[position]
    }

    /**
     * Ids are just positions, so an item's id changes whenever the items before it change.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new row is inflated on every call instead of reusing convertView, which is why the
        // ViewHolder lint check is suppressed above.
        inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val convertView = inflater!!.inflate(R.layout.view_message_list_item, parent, false)
        val holder = ViewHolder()
        holder.nameText = convertView
            .findViewById(R.id.nameText)
        holder.nameValue = convertView
            .findViewById(R.id.nameValue)
        holder.seenOnText = convertView
            .findViewById(R.id.seenOnText)
        holder.seenOnValue = convertView
            .findViewById(R.id.seenOnValue)


        FontUtils.setFont(context, holder.nameText, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE)
        FontUtils.setFont(context, holder.nameValue, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE)
        FontUtils.setFont(context, holder.seenOnText, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE)
        FontUtils.setFont(context, holder.seenOnValue, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE)

        // First and last name are joined with a single space between them.
        holder.nameValue!!.text = data[position].firstName+" "+data[position].lastName

        holder.seenOnValue!!.text = DateUtils.getReadableDateAndTime(data[position].readDate)

        return convertView
    }

    fun clear() {
        this.data.clear()
        // Without this notification the ListView would keep showing the old rows after the data is
        // emptied.
        notifyDataSetChanged()

    }

}
