/*
 * Reports the outcome of a bulk operation: a transaction UUID, the items that failed, and the
 * success state held both as a boolean and as a SuccessLevel.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.SuccessLevel;
import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class BulkOperationResultJson extends BaseJson{
    /**
     * Null rather than an empty list when no problem items have been recorded.
     */
    private List<ItemErrorInfoJson> problematicItems = null;
    /**
     * Starts as a full success, true here and FULL below; each setter changes only its own field,
     * so marking a failure means setting both.
     */
    private boolean fullSuccess = true;
    private String transactionUuid = null;
    
    private SuccessLevel success = SuccessLevel.FULL;

	public List<ItemErrorInfoJson> getProblematicItems()
	{
		return problematicItems;
	}

	public void setProblematicItems(List<ItemErrorInfoJson> problematicItems)
	{
		this.problematicItems = problematicItems;
	}

	public boolean isFullSuccess()
	{
		return fullSuccess;
	}

	public void setFullSuccess(boolean fullSuccess)
	{
		this.fullSuccess = fullSuccess;
	}

	public String getTransactionUuid()
	{
		return transactionUuid;
	}

	public void setTransactionUuid(String transactionUuid)
	{
		this.transactionUuid = transactionUuid;
	}

    public SuccessLevel getSuccess() {
        return success;
    }

    public void setSuccess(SuccessLevel success) {
        this.success = success;
    }

}
