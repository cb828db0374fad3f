/*
 * Backs a payment screen for the Atom gateway. It loads a charges note, then the gateway
 * configuration, and verifies a finished payment. Results reach the UI through LiveData holders
 * that are created only when their public property is first read. Callbacks post with null-safe
 * calls, so a result is dropped if its holder was never read. feeDetailIds or orderId must be set
 * before fetchAtomConfigNote, because its success path chains straight into fetchAtomAppConfig.
 * Verification is a suspend call that returns its response directly instead of posting it.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.crashlytics.android.Crashlytics
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.services.Result.Ok
import com.rennonor.SchoolDiary.services.models.AtomAppConfigResponse
import com.rennonor.SchoolDiary.services.models.AtomPaymentVerify
import com.rennonor.SchoolDiary.services.models.AtomPaymentVerifyResponse
import com.rennonor.SchoolDiary.services.response.RetrofitResponse
import com.rennonor.SchoolDiary.tasks.IPaymentGatewayTask
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.Logger

class AtomPaymentGatewayViewModel(application: Application) : AndroidViewModel(application) {

    private val paymentGatewayTask: IPaymentGatewayTask

    init {
        // The cast requires the Application to be AppRennonor, otherwise construction throws.
        val dataTasksComponent = (getApplication() as AppRennonor).dataTasksComponent
        this.paymentGatewayTask = dataTasksComponent.paymentGatewayTask
    }

    private var _atomConfig: MutableLiveData<AtomAppConfigResponse>? = null
    /**
     * Reading this property creates the holder, so observe it before fetching or the posted config
     * is lost.
     */
    val atomConfig: LiveData<AtomAppConfigResponse>
        get() {
            if (_atomConfig == null)
                _atomConfig = MutableLiveData()
            return _atomConfig!!
        }

    private var _taxChargesText: MutableLiveData<String>? = null
    val taxChargesText: LiveData<String>
        get() {
            if (_taxChargesText == null)
                _taxChargesText = MutableLiveData()
            return _taxChargesText!!
        }

    private var _error: MutableLiveData<String>? = null
    val error: LiveData<String>
        get() {
            if (_error == null)
                _error = MutableLiveData()
            return _error!!
        }

    /**
     * On success, the note text is posted first and then the config request starts. On failure,
     * only the error is posted and the config is never requested.
     */
    fun fetchAtomConfigNote(forUserId: Long, type: Int) {
        paymentGatewayTask.getAtomConfigNote(forUserId, type) {
            if (it.isSuccess) {
                _taxChargesText?.postValue(it.result)
                fetchAtomAppConfig(forUserId)
            } else {
                _error?.postValue(it.error)
            }
        }
    }

    /**
     * The defaults "" and 0 together mean nothing was chosen, which makes fetchAtomAppConfig
     * report an error.
     */
    var feeDetailIds: String? = ""
    var orderId: Long = 0

    private fun fetchAtomAppConfig(forUserId: Long) {
        // Throws if feeDetailIds is null. When both values are empty, only the error is posted.
        if (feeDetailIds!!.isEmpty() && orderId == 0L) {
            Crashlytics.logException(Throwable("Both feeDetailId and orderId is null"))
            _error?.postValue("Something went wrong")
            return
        }
        Logger.logger("feeDetailId = $feeDetailIds")
        Logger.logger("orderId = $orderId")
        // A call made with only an order gets "" for the fee ids, and a call made with only fee
        // ids gets orderId 0.
        paymentGatewayTask.getAtomAppConfig(forUserId, feeDetailIds!!, orderId) {
            // A success that carries a null result is treated as a failure and posts it.error,
            // which may itself be null.
            if (it.isSuccess && it.result != null) {
                _atomConfig?.postValue(it.result)
            } else {
                _error?.postValue(it.error)
            }
        }
    }

    var posted = MutableLiveData<Boolean>()

    /**
     * resKey[i] is paired with resValue[i], so resValue must be at least as long as resKey.
     * Unknown keys are ignored, and for a repeated key the last value wins.
     */
    suspend fun atomPaymentVerify(forUserId: Long, resKey: Array<String>, resValue: Array<String>): AtomPaymentVerifyResponse? {
        val atomPaymentVerify = AtomPaymentVerify()
        for (i in resKey.indices) {
            if (resKey[i] == "udf4") {
                atomPaymentVerify.setUdf4(resValue[i])
            } else if (resKey[i] == "amt") {
                atomPaymentVerify.setAmount(resValue[i])
            } else if (resKey[i] == "udf2") {
                atomPaymentVerify.setUdf2(resValue[i])
            } else if (resKey[i] == "udf1") {
                atomPaymentVerify.setUdf1(resValue[i])
            } else if (resKey[i] == "bank_txn") {
                atomPaymentVerify.setBankTransaction(resValue[i])
            } else if (resKey[i] == "f_code") {
                // The value "success_00" is normalised to "ok", and any other code, for example
                // "F", is stored unchanged.
                if (resValue[i] == "success_00")
                    atomPaymentVerify.setResponseCode("ok")
                else
                    atomPaymentVerify.setResponseCode(resValue[i])

            } else if (resKey[i] == "mer_txn") {
                atomPaymentVerify.setMerchantTransactionId(resValue[i])
            } else if (resKey[i] == "discriminator") {
                atomPaymentVerify.setDiscriminator(resValue[i])
            } else if (resKey[i] == "date") {
                atomPaymentVerify.setDate(resValue[i])
            } else if (resKey[i] == "mmp_txn") {
                atomPaymentVerify.setMmpTransaction(resValue[i])
            }
        }
        Logger.logger("atomPaymentVerify = ${atomPaymentVerify.toJson()}")
        // Every non-Ok result becomes null, so callers cannot tell one failure from another.
        return when (val result = paymentGatewayTask.postAtomPaymentVerify(forUserId, atomPaymentVerify)) {
            is Ok -> result.value
            else -> null
        }
    }
}
