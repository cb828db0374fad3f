package com.rennonor.SchoolDiary.activity.v3

/**
 * Intent extra keys shared by the questionnaire screens in this package.
 */
const val IS_TEXT = "isText"
const val IS_ATTACHMENT = "isAttachment"
const val IS_VIEW = "isView"
const val QUESTIONNAIRE_TITLE = "questionnaireTitle"
const val QUESTIONNAIRE_DESCRIPTION = "questionnaireDescription"
const val QUESTIONNAIRE_VALIDITY = "questionnaireValidity"
const val QUESTION = "question"
const val QUESTIONNAIRE_ID = "questionnaireId"
