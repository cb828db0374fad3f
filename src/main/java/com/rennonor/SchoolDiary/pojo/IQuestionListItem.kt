/*
 * Common contract for question list rows, which are told apart by type.
 */
package com.rennonor.SchoolDiary.pojo

interface IQuestionListItem {
    val questionId: Long?
    val text: String?
    val type: QuestionListItemType
}
