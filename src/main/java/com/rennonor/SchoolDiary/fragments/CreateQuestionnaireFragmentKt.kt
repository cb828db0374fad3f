package com.rennonor.SchoolDiary.fragments

/**
 * Package-level constant, visible to every file in com.rennonor.SchoolDiary.fragments.
 */
const val TAG = "FullScreenDialog"
