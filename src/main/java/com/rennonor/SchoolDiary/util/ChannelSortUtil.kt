/*
 * Orders channels so that channels of the same type sit together, with the groups ranked by a
 * fixed type priority. The first channel of each group is labelled with a header. sortList does
 * the grouping and labelling. sort runs it and then turns off long-clicks on the list when any
 * label other than "Other" is present.
 */
package com.rennonor.SchoolDiary.util

import android.widget.ListView

import com.rennonor.SchoolDiary.pojo.Channel

object ChannelSortUtil {

    /**
     * Long-click is only ever switched off here, never back on. A list holding only unknown-type
     * channels keeps its current long-click setting.
     */
    fun sort(dbChannels: ArrayList<Channel>, listView: ListView): ArrayList<Channel> {
        val channelList = sortList(dbChannels)
        for (headerDataItem in channelList) {
            if (headerDataItem.headerText != null) {
                if (headerDataItem.headerText != "Other") {
                    listView.isLongClickable = false
                }
            }
        }
        return channelList
    }

    fun sortList(dbChannels: ArrayList<Channel>): ArrayList<Channel> {
        val sortedChannels = ArrayList<Channel>()

        // Group channels by type
        val channelsByType = dbChannels.groupBy { it.type }

        // Define priority order
        val priorityOrder = mapOf(
            "Organization" to 0,
            "School" to 1,
            "AllTeacher" to 2,
            "Grade" to 3,
            "BranchAdmins" to 4,
            "House" to 5,
            "Route" to 6
        )

        // Sort by priority
        val sortedGroups = channelsByType.toList().sortedBy { priorityOrder[it.first] ?: Int.MAX_VALUE }

        // groupBy keeps types in first-seen order and channels in input order, and sortedBy is
        // stable. Unranked types therefore follow the seven ranked ones in first-seen order. For
        // example, types [Grade, X, School, Grade] give School, Grade, Grade, X.
        for ((type, channels) in sortedGroups) {
            channels.forEachIndexed { index, channel ->
                if (index == 0) {
                    // Only a group's first channel gets a label, and a type missing from the list,
                    // null included, is labelled "Other".
                    when (type) {
                        "Organization" -> channel.headerText = "Organization"
                        "School" -> channel.headerText = "School"
                        "AllTeacher" -> channel.headerText = "AllTeacher"
                        "Grade" -> channel.headerText = "Grade"
                        "BranchAdmins" -> channel.headerText = "BranchAdmins"
                        "House" -> channel.headerText = "House"
                        "Route" -> channel.headerText = "Route"
                        else -> channel.headerText = "Other"
                    }
                }
                // Each input channel is added exactly once, so the output has the same size as the
                // input.
                sortedChannels.add(channel)
            }
        }

        return sortedChannels
    }
}
