/*
 * Holds one process-wide executor and a shared runnable queue. Both are created lazily, on the
 * first GetInstance call, through the nested holder class.
 */
package com.garnonex.sdk.utils;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NFreeThreadPool {
	private static class NFreeThreadPoolHolder {
		static final NFreeThreadPool Instance = new NFreeThreadPool();
	}
	
	private ThreadPoolExecutor 			mThreadPool 	= null;
	private ArrayBlockingQueue<Runnable> 	mBlockingQueue 	= null;
	private volatile Queue<Runnable> 		mQueue			= new LinkedList<Runnable>();
	
	private NFreeThreadPool() {
		mBlockingQueue 	= new ArrayBlockingQueue<Runnable>(128);
		// Eight core threads run tasks first, the next 128 tasks wait in the queue, and then up to
		// 24 more threads start. Anything beyond that is rejected by execute. Extra threads idle
		// for 20 s are removed.
		mThreadPool 	= new ThreadPoolExecutor(8, 32, 20, TimeUnit.SECONDS, mBlockingQueue);
	}
	
	public Queue<Runnable> GetQueue() {
		return mQueue;
	}
	
	public ThreadPoolExecutor GetThreadPool() {
		// A terminated executor is replaced by a new one over the same blocking queue, so a
		// reference taken earlier may point at the terminated one.
		if(mThreadPool.isTerminated())
		{
			mThreadPool = new ThreadPoolExecutor(8, 32, 20, TimeUnit.SECONDS, mBlockingQueue);			
		}
		return mThreadPool;
	}
	
	public static NFreeThreadPool GetInstance() {
		return NFreeThreadPoolHolder.Instance;
	}


}
