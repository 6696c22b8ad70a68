/*
 * Writes an already fetched server result into the local database without any network call, then
 * tells a listener. doInBackground does nothing and returns null, so all the work happens in
 * onPostExecute inside one database transaction. isMacro chooses between saveToDb and saveDateToDB
 * for the write.
 */
package com.dalrator.sdk.ui.module.task;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;

public class SaveDataToDbTask extends BaseTask {

    public SaveDataToDbTask(AyTransaction transaction, String dataResult, String type,
            boolean deleteUnUseless, boolean isMacro, SaveDataListener dataListener) {
        // No context is given, so the base class receives null.
        super(null);
        this.transaction = transaction;
        this.dataResult = dataResult;
        this.type = type;
        this.deleteUnUseless = deleteUnUseless;
        this.dataListener = dataListener;
        this.isMacro = isMacro;
    }

    AyTransaction transaction;
    String dataResult;
    String type;
    boolean deleteUnUseless;
    boolean isMacro;
    SaveDataListener dataListener;

    @Override
    protected AyResponse doInBackground(String... params) {
        return null;
    }

    @Override
    protected void onPostExecute(AyResponse result) {
        super.onPostExecute(result);
        // the lists read their rows from the database (getCount): rows change on the UI thread
        // only, right before the screens are told, as the other tasks store theirs
        SpotLiveEngine.db.beginTransaction();
        if (isMacro) {
            MousekeTools.saveToDb(transaction, dataResult, type, deleteUnUseless);
        } else {
            MousekeTools.saveDateToDB(transaction, dataResult, type, deleteUnUseless);
        }
        // setTransactionSuccessful must come before endTransaction for the writes to be committed;
        // without it endTransaction rolls them back.
        SpotLiveEngine.db.setTransactionSuccessful();
        SpotLiveEngine.db.endTransaction();
        // dataListener is called without a null check, so the constructor must receive a non-null
        // listener.
        dataListener.onSaveSuccess();
    }

    public static interface SaveDataListener {
        public void onSaveSuccess();
    }

}
