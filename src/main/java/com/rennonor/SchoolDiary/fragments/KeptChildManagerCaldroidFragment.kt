package com.rennonor.SchoolDiary.fragments

import androidx.fragment.app.Fragment
import com.roomorama.caldroid.CaldroidFragment

/**
 * Caldroid's calendar dialog. CaldroidFragment.onDetach clears the fragment's child fragment
 * manager by reflection (a work-around for the old support library); AndroidX's Fragment uses that
 * manager right after onDetach and fails, so the dialog could not be dismissed. It is put back.
 */
class KeptChildManagerCaldroidFragment : CaldroidFragment() {
    override fun onDetach() {
        val field = Fragment::class.java.getDeclaredField("mChildFragmentManager").apply { isAccessible = true }
        val childFragmentManager = field.get(this)
        super.onDetach()
        field.set(this, childFragmentManager)
    }
}
