/*
 * Task whose run() performs no I/O and returns, unchanged, the index passed to its constructor.
 */
package com.alralor.realsimple.nttc.service.task;

import com.alralor.sdk.concurrent.Task;

public class DeepRecipesDownloadCheckPointTask extends Task<Integer> {

    protected int mCheckpointAtIndex = 0;

    public DeepRecipesDownloadCheckPointTask(int checkpointAtIndex) {
        super();
        mCheckpointAtIndex = checkpointAtIndex;
    }

    @Override
    @SuppressWarnings("RefusedBequest")
    protected Integer run() throws Exception {
        return mCheckpointAtIndex;
    }
}
