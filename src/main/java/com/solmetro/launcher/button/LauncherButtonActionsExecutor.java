/*
 * Runs launcher button actions one at a time from a first-in, first-out queue. An action starts
 * only when the gate reports ready and no action is in progress. A queued action that fails any
 * registered condition is dropped, not kept for later. The chosen action is prepared at once and
 * executed on a later handler turn. Its completion callback schedules, again through the handler,
 * clearing the current action and pulling the next one. Conditions are checked only when an action
 * is dequeued.
 */
package com.solmetro.launcher.button;

import android.os.Handler;

import com.solmetro.launcher.button.action.LauncherAction;
import com.solmetro.launcher.button.action.condition.LauncherCondition;
import com.solmetro.launcher.util.Logger;

import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.function.Predicate;

public class LauncherButtonActionsExecutor {

    /**
     * The owner implements this to hold execution back; when it becomes ready the owner must call
     * executePendingActions itself, since nothing here polls the gate.
     */
    public interface ExecutionGate {
        boolean isReady();
    }

    private final ExecutionGate gate;
    /**
     * Pending actions in arrival order; they are polled from the head and searched from the tail
     * by findLastMatching.
     */
    private final Deque<LauncherAction> pendingActions = new LinkedList<>();
    private final Set<LauncherCondition> conditions = new HashSet<>();
    /**
     * A Handler built with no Looper argument binds to the creating thread's looper, so every
     * posted step runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Non-null from the moment an action is dequeued until its completion runnable runs, which
     * keeps a second action from starting.
     */
    private LauncherAction currentAction = null;

    LauncherButtonActionsExecutor(ExecutionGate gate){
        this.gate = gate;
    }

    private void onActionCompleted() {
        Logger.log("LauncherButtonActionsExecutor", "LAUNCHER_LIB LBIS", "onActionCompleted");
        // Posting moves the next action to a fresh handler turn, so the completion callback
        // returns before the next action starts.
        handler.post(new Runnable() {
            @Override
            public void run() {
                currentAction = null;
                executePendingActions();
            }
        });
    }

    void executePendingActions() {
        Logger.log("LauncherButtonActionsExecutor", "LAUNCHER_LIB LBIS", "executePendingActions");
        if (!gate.isReady()) return;
        // Only one action runs at a time; new enqueues wait until completion clears this field.
        if (currentAction != null) return;

        while (true){
            final LauncherAction action = pendingActions.poll();
            if (action == null) break;
            // poll has already removed a rejected action and it is not re-queued, so it is
            // discarded and the loop moves on to the next one.
            if (!canExecute(action)) continue;
            // prepare runs now, while execute is posted for later. For example, with the queue [A,
            // B] and A rejected, A is dropped, B is prepared, and B.execute runs on the next
            // handler turn.
            action.prepare();
            currentAction = action;
            action.setOnCompletedCallback(new Runnable() {
                @Override
                public void run() {
                    onActionCompleted();
                }
            });
            handler.post(new Runnable() {
                @Override
                public void run() {
                    action.execute();
                }
            });
            // Stops after starting one action; the rest wait for its completion.
            break;
        }
    }

    public LauncherAction getCurrentAction() {
        return currentAction;
    }

    public void enqueue(LauncherAction action) {
        Logger.log("LauncherButtonActionsExecutor", "LAUNCHER_LIB LBIS", "enqueue action:" + action);
        pendingActions.add(action);
        executePendingActions();
    }

    public void enqueueAll(Collection<? extends LauncherAction> actions) {
        Logger.log("LauncherButtonActionsExecutor", "LAUNCHER_LIB LBIS", "enqueueAll");
        pendingActions.addAll(actions);
        executePendingActions();
    }

    public void addCondition(LauncherCondition condition) {
        conditions.add(condition);
    }

    /**
     * Removes every pending action the predicate accepts; the current action, which is no longer
     * in the queue, keeps running.
     */
    public void cancelMatching(Predicate<LauncherAction> predicate) {
        Logger.log("LauncherButtonActionsExecutor", "LAUNCHER_LIB LBIS", "cancelAllPending");
        for (Iterator<LauncherAction> it = pendingActions.iterator(); it.hasNext(); ) {
            LauncherAction action = it.next();
            if (predicate.test(action)) {
                it.remove();
            }
        }
    }

    /**
     * Empties only the queue; an action already running continues.
     */
    public void clearPending() {
        Logger.log("LauncherButtonActionsExecutor", "LAUNCHER_LIB LBIS", "cancelAllPending clear");
        pendingActions.clear();
    }

    /**
     * Every condition must allow the action; with no conditions registered, every action passes.
     */
    private boolean canExecute(LauncherAction action) {
        for (final LauncherCondition condition : conditions) {
            if (!condition.allows(action)) {
                return false;
            }
        }
        return true;
    }

    public void removeCondition(LauncherCondition condition) {
        conditions.remove(condition);
    }

    /**
     * Scans from newest to oldest, so it returns the most recently enqueued match still pending,
     * or null; the running action is not in the queue and is never returned.
     */
    public LauncherAction findLastMatching(Predicate<LauncherAction> predicate) {
        for (Iterator<LauncherAction> it = pendingActions.descendingIterator(); it.hasNext(); ) {
            LauncherAction action = it.next();
            if (predicate.test(action)) {
                return action;
            }
        }
        return null;
    }
}
