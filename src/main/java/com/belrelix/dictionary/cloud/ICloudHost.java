package com.belrelix.dictionary.cloud;

import com.belrelix.dictionary.cloud.server.CloudSyncResult;

/**
 * Told by Cloud, on the main thread, when a sync starts and how it ended.
 */
public interface ICloudHost {

    void syncStarted(String source);

    void syncFinished(CloudSyncResult result);
}
