/*
 * Wraps a list of questionnaires in a single object.
 */
package com.rennonor.SchoolDiary.services.models

import java.util.ArrayList

data class QuestionnairesResponse(val questionnaires: ArrayList<QuestionnaireResponse>)
