/*
 * A question being authored, with its text, its type and the option rows from CreatingMCQsAdapter.
 */
package com.rennonor.SchoolDiary.pojo

import com.rennonor.SchoolDiary.adapter.CreatingMCQsAdapter

import java.io.Serializable
import java.util.ArrayList

class Question : Serializable {

    var text: String? = null
    var options: ArrayList<CreatingMCQsAdapter.OptionData>? = null
    var type: QuestionType? = null

}
