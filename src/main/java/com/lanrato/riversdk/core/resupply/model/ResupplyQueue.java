/*
 * Holds pending ResupplyTask objects in an ArrayList in insertion order. poll takes from the
 * front, and add, insert, remove, clear and size all tolerate null input.
 */
package com.lanrato.riversdk.core.resupply.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 线程不安全对象
 * 在高并发的环境下会出现越界等异常情况
 */
@Deprecated
public class ResupplyQueue {

    public static final String TAG = "ResupplyQueue";
    private List<ResupplyTask> items;

    public ResupplyQueue(){
        items = new ArrayList<>();
        clear();
    }

    /**
     * Null tasks are ignored. Duplicates are allowed, so one task can appear twice and poll will
     * return it twice.
     */
    public void enqueue(ResupplyTask task){
        if(task != null && items != null){
            items.add(task);
        }
    }

    public void insert(ResupplyTask task, int index){
        if(task != null && items != null) {
            // On an empty list the index is ignored and the task is appended, so insert(task, 5)
            // still works. On a non-empty list, an index above size() makes ArrayList.add throw
            // IndexOutOfBoundsException.
            if (items.size() > 0) {
                items.add(index, task);
            } else {
                items.add(task);
            }
        }
    }


    /**
     * Only the first equal occurrence is removed, and the argument is returned whether or not it
     * was present.
     */
    public ResupplyTask remove(ResupplyTask task) {
        if (task != null && items != null && items.contains(task)) {
            items.remove(task);
        }
        return task;
    }


    public ResupplyTask poll(){
        ResupplyTask task = null;
        if(items != null && items.size() > 0) {
            task = items.remove(0);
        }
        return task;
    }

    public void clear(){
        if(items != null){
            items.clear();
        }
    }

    public int size(){
        int size = 0;
        if(items != null){
            size = items.size();
        }
        return size;
    }
}
