/*
 * Question kinds. Gson reads and writes them by their SerializedName strings, such as
 * MultipleChoice for MULTIPLE_SELECT, not by the constant names.
 */
package com.rennonor.SchoolDiary.pojo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

enum class QuestionType : Serializable {
    @SerializedName("SingleChoice")
    SINGLE_SELECT,

    @SerializedName("MultipleChoice")
    MULTIPLE_SELECT,

    @SerializedName("Documents")
    UPLOAD_DOCUMENT,

    @SerializedName("Text")
    TEXT;


}
