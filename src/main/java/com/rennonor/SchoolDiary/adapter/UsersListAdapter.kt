/*
 * Shows users in a RecyclerView, drawing each one as either a full card or a pulsing loading
 * placeholder. A DiffUtil callback lets a newly submitted list update only the rows that changed.
 * getItemViewType picks the kind of row, and onCreateViewHolder turns that kind into the matching
 * holder. Placeholder holders start an alpha animation when attached, and running animators are
 * cancelled on detach. Real rows bind name, role and institute, and pass taps on to the onClick
 * callback.
 */
package com.rennonor.SchoolDiary.adapter

import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.services.models.UserVariantBasicResponse

class UsersListAdapter :
    ListAdapter<UserVariantBasicResponse, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<UserVariantBasicResponse>() {
        override fun areItemsTheSame(
            oldItem: UserVariantBasicResponse,
            newItem: UserVariantBasicResponse
        ): Boolean {
            // Rows are matched by id alone, so a user whose details change keeps the same row and
            // is rebound rather than removed and re-added.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: UserVariantBasicResponse,
            newItem: UserVariantBasicResponse
        ): Boolean {
            // Only the three displayed fields are compared, so a change in any other field does
            // not trigger a rebind.
            return oldItem.fullName == newItem.fullName &&
                    oldItem.instituteName == newItem.instituteName &&
                    oldItem.role == newItem.role
        }
    }) {
    // Set by the owner of the adapter; while it is null, taps on rows do nothing.
    var onClick: ((UserVariantBasicResponse) -> Unit)? = null
    // Keeps the placeholder animators started on attach so that detach can cancel them.
    val animators = arrayListOf<ObjectAnimator>()

    // Items with a negative id are shown as loading placeholders
    override fun getItemViewType(position: Int): Int {
        return when {
            // Type 1 is a real user row and type 0 is a placeholder; for example, id 0 gives 1 and
            // id -1 gives 0.
            getItem(position).id > -1 -> 1
            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            1 -> ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.users_list_item, parent, false)
            )
            else -> PlaceholderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.users_list_item_placeholder, parent, false)
            )
        }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        when (holder) {
            is PlaceholderViewHolder -> {
                // Animates from the current alpha down to 0.1 over 800 ms, then reverses without
                // end, so a placeholder pulses with a 1.6-second cycle until it is cancelled.
                val alpha = ObjectAnimator.ofFloat(holder.userCardContent, "alpha", 0.1f)
                alpha.duration = 800
                alpha.repeatCount = ObjectAnimator.INFINITE
                alpha.repeatMode = ObjectAnimator.REVERSE
                animators.add(alpha)
                alpha.start()
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        when (holder) {
            is PlaceholderViewHolder -> {
                animators.forEach {
                    it.cancel()
                }
                animators.clear()
            }
        }
    }

    // Placeholders have nothing to bind, so only real user rows are filled in here.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is ViewHolder -> {
                // Trims the name so that whitespace around it in the response is not shown.
                holder.userName.text = item.fullName!!.trim()
                holder.userRole.text = item.role
                holder.schoolName.text = item.instituteName
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val userName: TextView = itemView.findViewById(R.id.userName)
        val userRole: TextView = itemView.findViewById(R.id.userRole)
        val schoolName: TextView = itemView.findViewById(R.id.schoolName)
        override fun onClick(view: View) {
            // Reads the item at click time, so a recycled holder reports what it currently shows.
            // A holder without a position (the list is being updated) reports nothing.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            onClick?.invoke(getItem(adapterPosition))
        }

        init {
            itemView.setOnClickListener(this)
        }
    }

    inner class PlaceholderViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val userCardContent: LinearLayout = itemView.findViewById(R.id.userCardContent)
    }
}
