/*
 * Shared status handling for executors. Status starts at NOT_STARTED, subclasses move it through
 * setExecutorStatus, and cancel and isCancelled read it.
 */
package com.solmetro.valnoro.executor;

abstract class BaseExecutor implements Executor {

    private ExecutorStatus mExecutorStatus = ExecutorStatus.NOT_STARTED;
    
    protected void setExecutorStatus(ExecutorStatus status)
    {
        mExecutorStatus = status;
    }
    
    
    @Override
    public boolean isCancelled()
    {
        return (ExecutorStatus.CANCELLED == mExecutorStatus);
    }
    
    @Override
    public boolean cancel() {
        
        // Only a run that has not finished can be cancelled; from COMPLETED, FAILED or CANCELLED
        // this returns false and leaves the status unchanged.
        if (getStatus() == ExecutorStatus.EXECUTING ||
                getStatus() == ExecutorStatus.NOT_STARTED)
        {
            setExecutorStatus(ExecutorStatus.CANCELLED);
            return true;
        }
        
        return false;
    }

    @Override
    public ExecutorStatus getStatus() {
        
        return mExecutorStatus;
    }

}
