/*
 * Loads the list of questionnaires for a child, filtered by submission state and type, and
 * publishes it for a list screen. loadQuestionnaires runs on the main dispatcher in a scope that
 * is cancelled with the view model. It sets loading around the task call and replaces the list on
 * success. The getters create the LiveData lazily and the coroutine posts through safe calls, so
 * the getters must be called before loading for updates to arrive.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse
import com.rennonor.SchoolDiary.tasks.IQuestionnairesTask
import com.rennonor.SchoolDiary.util.Logger

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class QuestionnairesActivityViewModel(application: Application) : AndroidViewModel(application),
    CoroutineScope {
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
            _loading!!.value = false
        }
        return _loading!!
    }
    private var _questionnaires: MutableLiveData<ArrayList<QuestionnaireResponse>>? = null
    fun getQuestionnaires(): LiveData<ArrayList<QuestionnaireResponse>> {
        if (_questionnaires == null) {
            _questionnaires = MutableLiveData()
            // Starts as an empty list so observers get a non-null value before any load.
            _questionnaires!!.value = ArrayList()
        }
        return _questionnaires!!
    }
    // End Livedata Section

    private var questionnairesTask: IQuestionnairesTask =
        getApplication<AppRennonor>().dataTasksComponent.getQuestionnairesTask()

    fun loadQuestionnaires(childId: Long, submittedOnly : Boolean, type:String) {
        launch {
            _loading?.postValue(true)
            // On any non-Ok result the list keeps its current value, and only a log line records
            // the failure.
            when (val result = questionnairesTask.getQuestionnaires(childId, submittedOnly, type)) {
                is Result.Ok -> {
                    _questionnaires?.postValue(result.value.questionnaires)
                    for(  upComingQuestionnaire in  result.value.questionnaires){
                        Logger.logger("date ${ upComingQuestionnaire.validTill}")
                    }

                }
                else -> {
                    Logger.logger("else")
                }
            }
            // Cleared after the when, so loading ends false for both outcomes.
            _loading?.postValue(false)
        }


    }


}
