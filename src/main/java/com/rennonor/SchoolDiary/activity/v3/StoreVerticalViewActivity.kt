/*
 * Shows one of two lists for a child, depending on whether a vendor id came with the intent.
 * Without one it loads the vendors. With one it loads that vendor's store and lists its category
 * names. A tap on a vendor opens this same screen again with that vendor's id, so the store opens
 * on top of the vendor list. One coroutine does the loading on the main-thread scope. onDestroy
 * cancels that scope.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.adapter.VendorListAdapter
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.services.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * The school store of the child in the extra "child_details": the vendors that serve the child,
 * or, with the extra "vendor_id", that vendor's store with its categories.
 */
class StoreVerticalViewActivity : BaseActivity(), CoroutineScope {
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.store_vertical_view_activity)
        // The cast throws when the extra is missing or is not a Child.
        val child = intent.getSerializableExtra("child_details") as Child
        // The default 0 means no vendor, so a vendor id of 0 loads the vendor list.
        val vendorId = intent.getLongExtra("vendor_id", 0L)
        val store = (application as AppRennonor).dataTasksComponent.ecommerceStoreTask
        val message = findViewById<TextView>(R.id.storeMessage)
        val adapter = VendorListAdapter(ArrayList()).apply {
            onItemClick = {
                startActivity(Intent(this@StoreVerticalViewActivity, StoreVerticalViewActivity::class.java)
                    .putExtra("child_details", child).putExtra("vendor_id", it))
            }
        }
        findViewById<RecyclerView>(R.id.vendorList).apply {
            layoutManager = LinearLayoutManager(this@StoreVerticalViewActivity)
            this.adapter = adapter
        }
        // Runs on the main dispatcher, so results are written to the adapter and views directly.
        // Only one of the two requests is made.
        launch {
            if (vendorId == 0L) {
                when (val result = store.getVendors(loggedInUserId, child.id)) {
                    is Result.Ok -> {
                        // The whole list is replaced, so every row is redrawn.
                        adapter.vendorList = result.value
                        adapter.notifyDataSetChanged()
                    }
                    else -> message.setText(R.string.error_occured_At_server_please_try_again)
                }
            } else when (val result = store.getStoreType(loggedInUserId, child.id, vendorId)) {
                is Result.Ok -> message.text = result.value.categories.orEmpty().joinToString("\n") { it.name.orEmpty() }
                else -> message.setText(R.string.error_occured_At_server_please_try_again)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }
}
