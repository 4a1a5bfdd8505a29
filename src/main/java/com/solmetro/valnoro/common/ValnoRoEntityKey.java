/*
 * Collects string keys as constants of one interface, so the code that writes a value and the code
 * that reads it can share one literal instead of repeating it. The interface declares no methods,
 * and each field is implicitly public, static and final.
 */
package com.solmetro.valnoro.common;

public interface ValnoRoEntityKey {

    String EXTRA_FORCE_REFRESH = "com.valnoro.sync.refresh";
    String EXTRA_WORKSPACE_USER_ACTION = "com.valnoro.ws.user.action";

	String ERROR_MESSAGE = "com.valnoro.operation.error.message";
	String OPERATION_RESULT_CODE = "com.valnoro.operation.result";

    String USER_NAME = "com.solmetro.valnoro.user.name";
    String USER_DOMAIN = "com.solmetro.valnoro.user.domain";
    String USER_ACCOUNT = "com.solmetro.valnoro.user.account";
	String DOCUMENT_GUID = "com.solmetro.valnoro.document.guid";
	String DOCUMENT_UUID = "com.solmetro.valnoro.document.uuid";
	String WORKSPACE_ID = "com.solmetro.valnoro.workspace.id";
	String WORKSPACE_NAME = "com.solmetro.valnoro.workspace.name";
    String FOLDER_PATH = "com.solmetro.valnoro.folder.path";
    String TASK_KEY = "com.solmetro.valnoro.task.key";
    /**
     * Unlike the namespaced keys above, these three and the last one use bare lowercase names, so
     * any reader must use exactly the same bare literal.
     */
    String DOCUMENT_CACHE_STATUS  = "document_cache_status";
    String CACHED_DOC_COUNT = "total_documents_cached";
    String TOTAL_CACHE_DOC = "total_documents_to_cache";
    String PROGRESS_BYTES_DOWNLOADED = "com.solmetro.valnoro.progress.bytes.downloaded";
    String PROGRESS_TEXT = "com.solmetro.valnoro.progress.text";
    String SAVED_WORKSPACE_STRUCTURE_COUNT = "total_saved_workspace_structure_count";
}
