/*
 * Posts a questionnaire through the questionnaires task in a coroutine on the main thread, and
 * reports the outcome through LiveData. While the call runs, loading is true; afterwards either
 * posted becomes true or error gets a message. On an HTTP error the message is the server's JSON
 * "message" text or a generic retry text; a thrown exception gives the network text. Pending work
 * is cancelled when the view model is cleared.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.Question
import com.rennonor.SchoolDiary.pojo.QuestionnairePayload
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.tasks.IQuestionnairesTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** Posts a new questionnaire for the create screen and tells it how that went. */
class CreateQuestionnaireViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {
    /**
     * A failing child does not cancel this job, so a later post can still launch; onCleared
     * cancels it and any post in flight.
     */
    private val job: Job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading
    private val _posted = MutableLiveData<Boolean>()
    val posted: LiveData<Boolean> = _posted
    private val _deleted = MutableLiveData<Boolean>()
    val deleted: LiveData<Boolean> = _deleted
    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error
    private val _questions = MutableLiveData<ArrayList<Question>>()
    val questions: LiveData<ArrayList<Question>> = _questions

    private val questionnairesTask: IQuestionnairesTask =
        getApplication<AppRennonor>().dataTasksComponent.getQuestionnairesTask()

    /** Creates the questionnaire on the server for this user: posted on success, error otherwise. */
    fun postQuestions(questionnairePayload: QuestionnairePayload, forUserId: Long) {
        launch {
            // The scope runs on Dispatchers.Main, so the LiveData values are set directly rather
            // than posted.
            _loading.value = true
            val result = questionnairesTask.postQuestionnairePayload(forUserId, questionnairePayload)
            _loading.value = false
            // For an error body such as {"message":"Title required"}, the regex gives Title
            // required. A body without a quoted "message" value, or no body at all, falls back to
            // please_try_again.
            when (result) {
                is Result.Ok -> _posted.value = true
                is Result.Error -> _error.value = result.exception.response()?.errorBody()?.string()
                    ?.let { Regex("\"message\"\\s*:\\s*\"([^\"]*)\"").find(it)?.groupValues?.get(1) }
                    ?: getApplication<AppRennonor>().getString(R.string.please_try_again)
                is Result.Exception -> _error.value = getApplication<AppRennonor>().getString(R.string.please_check_network_connection)
            }
        }
    }

    override fun onCleared() {
        job.cancel()
    }
}
