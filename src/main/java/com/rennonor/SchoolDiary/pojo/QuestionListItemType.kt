package com.rennonor.SchoolDiary.pojo

/** The kinds of rows of a questionnaire's list; the ordinal is the row's view type. */
enum class QuestionListItemType {
    TITLE,
    QUESTION,
    TEXT_OPTION,
    SINGLE_OPTION,
    MULTIPLE_OPTION,
    DOCUMENT_UPLOAD
}
