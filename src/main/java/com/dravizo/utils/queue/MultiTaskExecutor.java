package com.dravizo.utils.queue;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs posted tasks on up to five pooled threads, so tasks can overlap and finish in any order; a
 * throwing task is printed and dropped.
 */
public class MultiTaskExecutor{

	private final ScheduledThreadPoolExecutor executor;
    private final Object killMutex = new Object();
    private boolean killed = false;
    
    public MultiTaskExecutor(final String _threadsBaseName ) {
        
    	ThreadFactory _threadFactory = new ThreadFactory() {
			private final AtomicInteger counter = new AtomicInteger ( 0 );
			@Override
			public Thread newThread(Runnable runnable) {
				// Names come out as "(1)base", "(2)base" and so on; the counter only grows, so a
				// replacement thread gets a new number.
				return new MultiTaskExecutorThread(runnable, "(" + counter.incrementAndGet() + ")" + _threadsBaseName);
			}
		};
    	
    	// A scheduled pool never grows past its core size, so five is the hard limit on threads.
    	executor = new ScheduledThreadPoolExecutor(5, _threadFactory); //allow up to 5 threads

        // Each later submission starts another thread until five exist, even if an existing thread
        // is idle.
        executor.prestartCoreThread(); //start with only one thread, the others will be added when needed
    }
    
    /**
     * Isolate a runnable in a try-catch to make sure the caught exception
     * doesn't break the executor
     */
    private static void runRunnableSafely(Runnable _runnableToRun) {
    	try {
    		_runnableToRun.run();
    	}
    	catch (Throwable e) {
    		e.printStackTrace();
    	}
    }
    
    public boolean isQueueThread() {
    	// The check is by thread class, so it is true on a thread of any MultiTaskExecutor, not
    	// only this one.
    	return Thread.currentThread() instanceof MultiTaskExecutorThread;
    }
    
    /**
     * Stops accepting new tasks and waits up to 60 seconds
     * for the already posted tasks to finish
     */
    public void kill() {
    	synchronized(this.killMutex) {
    		//we need to make sure no postRunnable call is done while the kill is being set
    		this.killed = true;	
    	}
    	
    	//once the killed boolean is set
    	//we can be certain no other postRunnable calls will post new tasks
        try {
        	this.executor.shutdown();
			// Returns after 60 seconds even if tasks are still running; the timeout result is
			// ignored.
			this.executor.awaitTermination(60, TimeUnit.SECONDS);
		} 
        catch (Throwable e) {
			e.printStackTrace();
		}
    }

    public void postRunnable(final Runnable _runnable) {
    	//avoid the rest of the code if we already know that this queue is killed
    	if (this.killed) {
    		// Fast path only; the check under killMutex below is the one that decides.
    		return;
    	}
    	
    	//we need to make sure kill is not called while we are posting a runnable
    	synchronized(this.killMutex) {
    		if (this.killed) {
        		return;
        	}
    	
    		//safe to post a task
    		this.executor.schedule(new Runnable() {
				@Override
				public void run() {
					runRunnableSafely(_runnable);
				}
			}, 0, TimeUnit.SECONDS);
    	}
    }
    
    /**
     * A simple Thread that does nothing special but is different from a Thread
     * Created to quickly find out whether the current thread executing the code
     * is a thread from this executor
     */
    private static final class MultiTaskExecutorThread extends Thread {
    	
    	public MultiTaskExecutorThread(Runnable target, String name ) {
            super(target, name );
        }
    	
    }
    
}
