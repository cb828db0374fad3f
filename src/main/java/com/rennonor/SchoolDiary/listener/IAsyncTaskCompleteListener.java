package com.rennonor.SchoolDiary.listener;

/** Told the outcome of a GetDataFromServer request, with the request code it was made with. */
public interface IAsyncTaskCompleteListener<T> {
    void OnTaskSuccess(T result, int RequestCode);

    void OnTaskError(T error, int RequestCode);
}
