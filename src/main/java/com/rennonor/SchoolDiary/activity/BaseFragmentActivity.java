package com.rennonor.SchoolDiary.activity;

/** A screen of the signed-in user that hosts fragments; as {@link BaseActivity}, with that user's id and local database at hand. */
public class BaseFragmentActivity extends BaseActivity {
}
