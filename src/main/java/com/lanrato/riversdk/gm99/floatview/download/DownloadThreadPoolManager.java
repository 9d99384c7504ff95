/*
 * Runs DownloadTask runnables on a fixed pool of MAX_THREAD_NUM (3) threads. destory stops the
 * pool with shutdownNow and marks it shut down, and the next runTask builds a new pool, so the
 * manager stays usable after destory.
 */
package com.lanrato.riversdk.gm99.floatview.download;

import com.lanrato.riversdk.gm99.floatview.download.model.DownloadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * description：线程池管理类
 *
 */
public class DownloadThreadPoolManager {

	public static final String TAG="ThreadPoolManager";
	/**
	 * 线程的最大个数为3
	 */
	public static final int MAX_THREAD_NUM =3;
	private ExecutorService mNewFixedThreadPool;
	private boolean mIsShutDown = false;

	public DownloadThreadPoolManager(){
		mNewFixedThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUM);
	}

	public void runTask(DownloadTask downloadTask) {
		if(downloadTask!=null && downloadTask.getTask() !=null){
			// Recreates the pool after destory, so a later download still runs its tasks.
			if (mIsShutDown) {
				mNewFixedThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUM);
				mIsShutDown = false;
			}
			// A task is dropped without notice when the pool is missing or shut down.
			if (mNewFixedThreadPool != null && !mNewFixedThreadPool.isTerminated() && !mNewFixedThreadPool.isShutdown())
				mNewFixedThreadPool.submit(downloadTask.getTask());
		}
	}

	public void destory() {
		mIsShutDown = true;
		if (mNewFixedThreadPool != null) {
			// shutdownNow interrupts running tasks and discards those still waiting.
			mNewFixedThreadPool.shutdownNow();
		}
		mNewFixedThreadPool = null;
	}
}
