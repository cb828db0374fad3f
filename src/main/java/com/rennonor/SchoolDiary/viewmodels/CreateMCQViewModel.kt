package com.rennonor.SchoolDiary.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.pojo.Question

/** Keeps the questions being written in the user's preferences until the questionnaire is posted. */
class CreateMCQViewModel : ViewModel() {
    val loading: LiveData<Boolean> = MutableLiveData(false)
    val posted: LiveData<Boolean> = MutableLiveData()
    val error: LiveData<String> = MutableLiveData()

    fun saveQuestionInPref(userId: Long, questions: ArrayList<Question>) {
        UserPreferenceManager.forUser(userId).questionList = questions
    }
}
