/*
 * A title row with optional total marks; it has no question id and its type is TITLE.
 */
package com.rennonor.SchoolDiary.pojo

class QuestionPageTitleListItem(override val text: String,
                                val totalMarks: Int?): IQuestionListItem {
    override val questionId: Long? = null
    override val type = QuestionListItemType.TITLE
}
