package com.rennonor.SchoolDiary.activity

/** The home screen that flavors other than daycare pick; it is the same screen. */
class HomeActivity : NewHomeActivity()
