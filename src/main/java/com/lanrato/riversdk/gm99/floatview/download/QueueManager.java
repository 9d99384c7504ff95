/*
 * Wraps a DownloadQueue in methods that are all synchronized on the QueueManager, so adds, pops
 * and size checks from different threads don't interleave. Null tasks are ignored.
 */
package com.lanrato.riversdk.gm99.floatview.download;

import com.lanrato.riversdk.gm99.floatview.download.model.DownloadQueue;
import com.lanrato.riversdk.gm99.floatview.download.model.DownloadTask;

/**
 * description：创建队列，存放下载任务的管理类
 *
 */
public class QueueManager {

	public static final String TAG="QueueManager";
	private DownloadQueue mDownloadQueue;

	public QueueManager(){
		mDownloadQueue = new DownloadQueue();
	}

	public synchronized void add(DownloadTask task) {
		if(task!=null&&mDownloadQueue!=null){
			mDownloadQueue.add(task);
		}
	}


	public synchronized void insert(DownloadTask task,int pos) {
		if(task!=null&&mDownloadQueue!=null){
			mDownloadQueue.insert(task,pos);
		}
		
	}


	public synchronized DownloadTask pop() {
		if(mDownloadQueue !=null){
			return mDownloadQueue.pop();
		}
		// Returns null instead of throwing when there is no queue.
		return null;
		
	}


	public synchronized void remove(DownloadTask task) {
		if(task!=null&&mDownloadQueue!=null){
			mDownloadQueue.remove(task);
		}
		
	}


	public synchronized void clear() {
		if(mDownloadQueue !=null){
			mDownloadQueue.clear();
		}
		
	}

	public synchronized int getQueueSize(){
		// Reports 0 when there is no queue, which ends DownloadManager's drain loop.
		return mDownloadQueue !=null ?mDownloadQueue.size(): 0;
	}

}
