/*
 * Holds a named PurchaseRequest for PurchaseTaskPool, which uses the name to spot duplicates and
 * the flag to choose the thread. Subclasses put their work in run.
 */
package com.lanrato.riversdk.core.purchase.task;

import com.lanrato.riversdk.core.purchase.PurchaseRequest;

public abstract class PurchaseTask {
    private String name;
    private PurchaseRequest action;
    // 是否需要在子线程run
    private boolean runOnWorkThread = false;

    public PurchaseTask(String name, PurchaseRequest action) {
        this.name = name;
        this.action = action;
    }
    
    public PurchaseTask(String name, PurchaseRequest action,boolean runOnWorkThread) {
        this.name = name;
        this.action = action;
        this.runOnWorkThread = runOnWorkThread;
    }

    public PurchaseRequest getAction() {
        return action;
    }

    public void setAction(PurchaseRequest action) {
        this.action = action;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean runOnWorkThrad() {
        return runOnWorkThread;
    }

    public void setRunOnWorkThrad(boolean runOnWorkThread) {
        this.runOnWorkThread = runOnWorkThread;
    }

    /**
     * The pool calls this after replacing the request's result callback, so it learns the task has
     * ended only when that callback fires.
     */
    public  abstract void run();

}
