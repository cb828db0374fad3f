/*
 * An option row linked to a question id. The caller chooses its type, and value, localUrl and
 * media stay mutable for later edits.
 */
package com.rennonor.SchoolDiary.pojo

class QuestionOptionListItem(override val type: QuestionListItemType,
                             override val questionId: Long?,
                             override val text: String?,
                             val optionId: Long,
                             var value: String?=null,
                             var localUrl: String? = null,
                             var media: DaycareMediaRequest? = null): IQuestionListItem {
}
