// Stand-in of the container SDK (closed, not served): a task that the container's worker posts once
// and runs later (see FlagResetRunnable).
package com.solmetro.gd.worker;

abstract class DeferredTask {
    volatile boolean posted;

    abstract void execute();
}
