package com.rennonor.SchoolDiary.pojo;

/** A ChatMessage record of the school API; its fields join as the screens that read them do. */
public class ChatMessage {
}
