package com.rennonor.SchoolDiary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.StoreVendor
import com.rennonor.SchoolDiary.util.Logger

class VendorListAdapter(var vendorList: ArrayList<StoreVendor>) :RecyclerView.Adapter<VendorListAdapter.Holder>() {
    /**
     * Receives the vendor's id, not its list position.
     */
    var onItemClick: ((Long) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VendorListAdapter.Holder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.vendor_list_item, null, false)
        return Holder(itemView).apply {
            // Set once per holder; the position is read at click time, so rebinding a recycled
            // holder needs no new listener. A row being removed or refreshed has no position, and
            // its tap opens nothing.
            parentLayout.setOnClickListener {
                val id = vendorList.getOrNull(this.adapterPosition)?.id ?: return@setOnClickListener
                Logger.logger("onItemClick $id")
                onItemClick?.invoke(id)
            }
        }
    }

    override fun getItemCount(): Int = vendorList.size

    override fun onBindViewHolder(holder: VendorListAdapter.Holder, position: Int)
    {
        holder.vendorName.text=vendorList[position].name

        // Picks an icon by case-insensitive name match; any other name, or none, gets the shopping cart.
        vendorList[position].name.let {
            when {
                it.equals("accessories", true) ->
                    holder.itemImage.setImageResource(R.drawable.accessories)
                it.equals("uniforms", true) ->
                    holder.itemImage.setImageResource(R.drawable.shirt)
                it.equals("books", true) ->
                    holder.itemImage.setImageResource(R.drawable.book)
                else ->
                    holder.itemImage.setImageResource(R.drawable.shopping_cart)
            }
        }


    }
    inner class Holder(itemView: View):RecyclerView.ViewHolder(itemView)
    {
        var vendorName:TextView
        var itemImage:ImageView
        var parentLayout:RelativeLayout
        init {
            vendorName=itemView.findViewById(R.id.vendorName)
            itemImage=itemView.findViewById(R.id.itemImage)
            parentLayout=itemView.findViewById(R.id.parentLayout)

        }


    }
}
