package com.rennonor.SchoolDiary.pojo;

/** A MyContact record of the school API; its fields join as the screens that read them do. */
public class MyContact {
}
