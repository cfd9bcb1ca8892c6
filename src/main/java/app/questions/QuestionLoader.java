/*
 * Wraps one AsyncInputOperations in an AsyncTaskLoader, so that QuestionStore.perform runs on the
 * loader's background thread and its result is delivered to the loader's caller.
 */
package app.questions;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.tapcrowd.app.modules.askaquestion.AsyncInputOperations;

/** Runs its operations through the question store, off the main thread. */
public class QuestionLoader<T> extends AsyncTaskLoader<T> {

    private final QuestionStore questionStore;
    private final AsyncInputOperations operations;

    public QuestionLoader(Context context, QuestionStore questionStore, AsyncInputOperations operations) {
        super(context);
        this.questionStore = questionStore;
        this.operations = operations;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T loadInBackground() {
        // The cast is unchecked, and perform may return a Record, a String, a
        // QuestionRequestObject or null, so T must fit the operation id or the caller's use of the
        // result fails.
        return (T) questionStore.perform(operations);
    }
}
