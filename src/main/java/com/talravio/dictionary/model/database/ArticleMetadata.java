package com.talravio.dictionary.model.database;

/**
 * Sync bookkeeping of an article. The client id is the user database row id as a string (null
 * before the first save; bundled articles use "b:" + index). The server version id is the server
 * state the article is based on, 0 if the server never had it. The client version id is allocated
 * on every local change (UserDictionary tells unchanged articles by -1). The update time is in
 * seconds.
 */
public class ArticleMetadata {
    private final String clientId;
    private final int serverVersionId;
    private final int clientVersionId;
    private final int updateTime;

    public ArticleMetadata(String clientId, int serverVersionId, int clientVersionId, int updateTime) {
        this.clientId = clientId;
        this.serverVersionId = serverVersionId;
        this.clientVersionId = clientVersionId;
        this.updateTime = updateTime;
    }

    public boolean hasClientId() {
        return clientId != null;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * The row id, or 0 when there is none yet.
     */
    public int getClientIdNumber() {
        return clientId == null ? 0 : Integer.parseInt(clientId);
    }

    public int getServerVersionId() {
        return serverVersionId;
    }

    public int getClientVersionId() {
        return clientVersionId;
    }

    public int getUpdateTime() {
        return updateTime;
    }
}
