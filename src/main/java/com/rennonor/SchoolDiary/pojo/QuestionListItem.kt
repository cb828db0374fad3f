/*
 * A question row with an id, text and optional marks; its type is always QUESTION.
 */
package com.rennonor.SchoolDiary.pojo

class QuestionListItem(override val questionId: Long, override val text: String, val marks: Int?) : IQuestionListItem {
    override val type: QuestionListItemType
        get() = QuestionListItemType.QUESTION
}
