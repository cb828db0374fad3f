/*
 * A questionnaire with a title, a type, a list of questions and an end of validity held as a
 * string.
 */
package com.rennonor.SchoolDiary.pojo

import java.io.Serializable
import java.util.ArrayList

data class QuestionnairePayload(
    var title: String,
    var type: String,
    var questions: ArrayList<Question>,
    var validTill: String

) : Serializable
