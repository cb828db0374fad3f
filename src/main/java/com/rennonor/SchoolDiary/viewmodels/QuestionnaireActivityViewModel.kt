/*
 * Backs a single-questionnaire screen. loadQuestionnaire fetches one questionnaire for a child
 * through the questionnaires task and publishes it. postEntry turns the screen's answered option
 * items into an entry request and sends it. Both run as coroutines on the main dispatcher in a
 * scope tied to the view model, set loading to true and then false around the task call, and
 * report failures through error. The getters create the LiveData fields lazily, and the coroutines
 * post through safe calls, so a value reaches observers only if its getter was called first.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.pojo.IQuestionListItem
import com.rennonor.SchoolDiary.pojo.QuestionOptionListItem
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.QuestionOptionEntryAttachmentRequest
import com.rennonor.SchoolDiary.services.models.QuestionOptionEntryRequest
import com.rennonor.SchoolDiary.services.models.QuestionnaireEntryRequest
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse
import com.rennonor.SchoolDiary.tasks.IQuestionnairesTask
import com.rennonor.SchoolDiary.util.Logger

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class QuestionnaireActivityViewModel(application: Application) : AndroidViewModel(application),
    CoroutineScope {
    /**
     * A supervisor job keeps one failing launch from cancelling the scope or later launches. It is
     * cancelled in onCleared so that in-flight task calls stop when the view model is discarded.
     */
    val sJob: Job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    override fun onCleared() {
        super.onCleared()
        sJob.cancel()
    }

    private var _loading: MutableLiveData<Boolean>? = null
    fun getLoading(): LiveData<Boolean> {
        if (_loading == null) {
            _loading = MutableLiveData()
            // Starts at false so observers see a defined state before the first load.
            _loading!!.value = false
        }
        return _loading!!
    }
    private var _error: MutableLiveData<String>? = null
    fun getError(): LiveData<String> {
        if (_error == null) {
            _error = MutableLiveData()
        }
        return _error!!
    }
    private var _posted: MutableLiveData<Boolean>? = null
    fun getPosted(): LiveData<Boolean> {
        if (_posted == null) {
            _posted = MutableLiveData()
        }
        return _posted!!
    }

    private var _questionnaire: MutableLiveData<QuestionnaireResponse>? = null
    fun getQuestionnaire(): LiveData<QuestionnaireResponse> {
        if (_questionnaire == null) {
            _questionnaire = MutableLiveData()
        }
        return _questionnaire!!
    }
    // End Livedata Section

    private var questionnairesTask: IQuestionnairesTask =
        getApplication<AppRennonor>().dataTasksComponent.getQuestionnairesTask()

    fun loadQuestionnaire(questionnaireId: Long, childId: Long) {
        launch {
            _loading?.postValue(true)
            val result = questionnairesTask.getQuestionnaire(questionnaireId, childId)
            // Loading is cleared before the result is examined, so it ends false for both
            // outcomes.
            _loading?.postValue(false)
            // A non-Ok result keeps the questionnaire's previous value, or none, and is reported
            // through error.
            when (result) {
                is Result.Ok -> {
                    _questionnaire?.postValue(result.value)
                }
                else -> {
                    Logger.logger("else")
                    _error?.postValue("error")
                }
            }
        }
    }

    fun postEntry(dataSource: ArrayList<IQuestionListItem>, childId: Long) {
        // Only answered options (with a value or an attachment) are sent
        val filteredDataSource: List<QuestionOptionListItem> = dataSource.filterIsInstance<QuestionOptionListItem>()
            .filter { it.value != null || it.media!= null  }
        // Each answered option becomes one request entry. Media that already has an attachmentId
        // is sent as a reference holding only that id; otherwise the media object itself is
        // embedded. For example, media whose attachmentId is 7 becomes
        // QuestionOptionEntryAttachmentRequest(7, null).
        var optionRequest: ArrayList<QuestionOptionEntryRequest> =
           ArrayList(filteredDataSource.map {
               QuestionOptionEntryRequest(
                   it.optionId,
                   it.value,
                   it.media?.run { if (attachmentId != null) QuestionOptionEntryAttachmentRequest(attachmentId, null) else QuestionOptionEntryAttachmentRequest(null,this) }
               )
           })

        // The request is built before launching and takes its id from the questionnaire currently
        // held, so a successful loadQuestionnaire must come before this call or the !! throws.
        val request = QuestionnaireEntryRequest(
            getQuestionnaire().value!!.id,
            childId,
            optionRequest
        )
        Logger.logger("QuestionOptionEntryAttachmentRequest = ${toJson(request)}")

        launch {
            _loading?.postValue(true)
            val result = questionnairesTask.postQuestionnaireEntryRequest(request)
            _loading?.postValue(false)
            when (result) {
                is Result.Ok -> {
                    _posted?.postValue(true)
                }
                else -> {
                    // A failure is reported through error only; posted stays unset.
                    _error?.postValue("error")
                }
            }
        }
    }


}
