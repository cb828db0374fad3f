/*
 * Carries one question's id, Byte position (-128 to 127), text, answer type, selectable options
 * and nullable marks.
 */
package com.rennonor.SchoolDiary.services.models

import java.util.ArrayList

data class QuestionResponse(val id: Long,
                            val index: Byte,
                            val text: String,
                            val type: QuestionAnswerType,
                            val options: ArrayList<QuestionOptionResponse>,
                            val marks: Int?)
