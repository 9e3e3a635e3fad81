/*
 * Loads the test listing rows for one tab off the main thread and passes them to a listener on the
 * UI thread. doInBackground queries TestManager's database lookup only when the tab is non-empty
 * and otherwise yields null. onPostExecute forwards that result, null included, to the callback
 * when one was given.
 */
package com.quavodor.modules.test.main_test.controller;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;

import java.util.List;

public class DbDataFetchTask extends AsyncTask<Void,Void,List<TestListingData>> {

    private DbDataFetchCallbackListener dbDataFetchCallbackListener;
    private String tab;

    public DbDataFetchTask(DbDataFetchCallbackListener dbDataFetchCallbackListener, String tab) {
        this.dbDataFetchCallbackListener = dbDataFetchCallbackListener;
        this.tab = tab;
    }

    @Override
    protected List<TestListingData> doInBackground(Void... voids) {
        List<TestListingData> testListingDatas = null;
        if (!TextUtils.isEmpty(tab)) {
            testListingDatas = new TestManager().getTestListFromDb(tab);
        }

        return testListingDatas;
    }

    @Override
    protected void onPostExecute(List<TestListingData> testListingDatas) {
        super.onPostExecute(testListingDatas);
        if (dbDataFetchCallbackListener != null) {
            dbDataFetchCallbackListener.onDataFetch(testListingDatas);
        }
    }

    public interface DbDataFetchCallbackListener {
        /**
         * Called on the UI thread; testData is null when the task was built with a null or empty
         * tab.
         */
        void onDataFetch(List<TestListingData> testData);
    }
}
