package com.ralvavan.utils.os;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Pool executor; tasks run in arrival order, possibly in parallel.
 */
public class MultipleThreadExecutor implements IExecutor 
{
	public static final String NAME = "multithread_pool_executor";
	
	private String _name;
	BlockingQueue<Runnable> _blockingTileQueue;
	ThreadPoolExecutor _executor;
	
	public MultipleThreadExecutor()
	{
		this(NAME);
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		super.finalize();
		terminate();
	}
	
	public MultipleThreadExecutor(String name) 
	{
		_blockingTileQueue = new LinkedBlockingQueue<Runnable>();
		_name = name;
		// Create a thread pool of up to 25 threads which can wait for any subsequent task for 5 seconds before terminating.
		// Run the tasks in the order they are received.
		_executor = new ThreadPoolExecutor(25, 25, 5000, TimeUnit.MILLISECONDS, _blockingTileQueue);
		_executor.allowCoreThreadTimeOut(true);
	}

	@Override
	public void post(Task<?, ?> task) 
	{
		_executor.execute(task);
	}

	@Override
	public void clear() 
	{
		// Removes only queued tasks; those already running continue.
		_blockingTileQueue.clear();
	}

	@Override
	public String getExecutorName() 
	{
		return _name;
	}

	@Override
	public void terminate() 
	{
		// Queued tasks still run; post after this is rejected by the pool.
		_executor.shutdown();
	}
}
