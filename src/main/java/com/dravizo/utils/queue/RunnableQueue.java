package com.dravizo.utils.queue;

import android.support.annotation.Nullable;

import com.dravizo.utils.tuple.Tuple2;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom implementation of a runnable queue
 */
public final class RunnableQueue {

	private final Object syncMutex = new Object(); //what we syncronized on while modifying the runnableList or killed
	private final Thread queueThread;
    private final String queueThreadName;
    
    /**
     * Either runnable in a tuple may be null; a null one is skipped when its turn comes.
     */
    private final List<Tuple2<Runnable, Runnable>> runnableList = new ArrayList<>(); //tuple contains: 1-runnable to run, 2-runnable to run in case of cancel
    private final List<Tuple2<Runnable, Runnable>> priorityRunnableList = new ArrayList<>(); //tuple contains: 1-runnable to run, 2-runnable to run in case of cancel
    private boolean killed = false;
    
    public RunnableQueue(final String _threadName ) {
        this.queueThreadName = _threadName;
        // One thread runs everything, so normal tasks run in posting order and never overlap one
        // another.
        this.queueThread = new Thread(this.queueThreadName) {
            @Override
            public void run() {
            	while(true) {
            		// Keeps looping until killed and both lists are empty.
            		if (!runLoop()) {
            			break;
            		}
            	}
            }
        };
        
        this.queueThread.start();
    }
    
    /**
     * The default runloop
     */
    private boolean runLoop() {
    	//first code: check for any runnable to run
        Tuple2<Runnable, Runnable> nextRunnable; //1-runnable to run, 2-runnable to run in case of cancel
        synchronized(this.syncMutex) {
            // The loop guards against spurious wakeups; an interrupt is only printed and waiting
            // resumes, so interrupting this thread does not stop it.
            while (this.runnableList.isEmpty() && this.priorityRunnableList.isEmpty()) {
                try {
                	this.syncMutex.wait();
                } 
                catch (Throwable e) {
                	e.printStackTrace();
                }
            }
            //a runnable was posted while we were waiting
            //we need to get it only if the priority list is empty (always give priority to priority list)
            if (this.priorityRunnableList.isEmpty()) {
            	nextRunnable = this.runnableList.remove(0);
            }
            else {
            	nextRunnable = this.priorityRunnableList.remove(0);
            }
        }
        
        //second code: run what was posted
        try {
        	//if killed, need to run the cancel runnable if there is one
            if (this.killed) {
            	Runnable cancelRunnable = nextRunnable.get2();
            	if (cancelRunnable != null) {
            		// Cancels of tasks queued before the kill run here on the queue thread; tasks
            		// posted after the kill get their cancel run on a new thread.
            		cancelRunnable.run();
            	}
            }
            else {
            	Runnable runnable = nextRunnable.get1();
            	if (runnable != null) {
            		runnable.run();
            	}
            }
        }
        catch (Throwable e) {
        	// A throwing task only gets printed; the loop goes on with the next one.
        	e.printStackTrace();
        }

        //third code: check whether the loop must go on
        synchronized(this.syncMutex){
        	//if we have been killed , but we still have runnable to cancel
        	//we loop to cancel them
        	//this is needed so that a task posted from within another that was canceled
        	//are executed properly until no more needs to be canceled
        	return (!this.killed || !this.runnableList.isEmpty() || !this.priorityRunnableList.isEmpty());
        }
    }
    
    /**
     * Runs the provided runnable in a new thread (used for cancelation)
     * @param _doRun the task to run in a new thread (and its corresponding cancel)
     */
    private void runSimpleTaskInANewThread(Runnable _doRun) {
    	//if no code to run, nothing is done!
    	if (_doRun == null) {
    		// A null cancel means nothing runs at all.
    		return;
    	}
    	
    	//we don't call directly _doRun.run() , we create a new thread for it
    	//calling the code directly could create unexpected deadlocks if the code posts something on this queue and waits...
    	//so to avoid deadlocks we create a new thread for executing these
    	//which is not very good in terms of resources
    	new Thread(this.queueThreadName + " createdForCancelThread") {
    		@Override
    		public void run() {
    			// Each cancel gets its own thread, so cancels posted after the kill have no fixed
    			// order among themselves.
    			_doRun.run();
    		}
    	}.start();
    }
    
    /**
     * @return True if the current thread is the queue thread,
     * 		   False if the current thread is another thread
     */
    public final boolean isQueueThread() {
    	// Identity check against the single thread this queue owns.
    	return Thread.currentThread().equals(this.queueThread);
    }

    /**
     * Sets the killed flag to true, ending this runnable queue
     * Waits for the current runnables execution to end before ending
     */
    public final void kill() {
    	// Posted as priority, so it runs before normal tasks already queued; those then get their
    	// cancels. Example: three queued tasks, then kill, and all three cancels run.
    	this.postPriorityRunnable(new Runnable() {
			@Override
			public void run() {
				killed = true;
			}
		});
    	// Must not be called from the queue thread: the wait would block the very thread that has
    	// to release it. Returns once every normal task queued before this point has run or been
    	// cancelled.
    	this.waitForCurrentRunnablesExecution();
    }
    
    /**
     * Runs the given runnable immediately if already in the queue thread
     * otherwise posts the runnable as a regular runnable into the queue
     * @param runnable - the runnable to run now or post
     */
    public final void postOrRunNowInQueue(@Nullable Runnable runnable) {
    	if (runnable == null) {
    		return;
    	}
    	
    	// Runs inline, ahead of anything already queued, and runs even after kill.
    	if (isQueueThread()) {
    		runnable.run();
    	}
    	else {
    		postRunnable(runnable);
    	}
    }

    /**
     * Posts a priority runnable into the queue
     * @param _taskToRun the task to run asynchronously 
     */
    public final void postPriorityRunnable(Runnable _taskToRun){
    	this.postPriorityRunnable(_taskToRun, null);
    }

    /**
     * Posts a priority runnable into the queue
     * And allow a cancel runnable (in case the queue got killed)
     * @param _taskToRun the task to run asynchronously
     * @param _taskToRunIfCanceled the task to execute instead if this task runnableToStart gets canceled (for any reason)
     * 								in this case this task is guaranteed to run and the runnableToStart will never be executed
     */
    public final void postPriorityRunnable(Runnable _taskToRun, Runnable _taskToRunIfCanceled) {
    	//need to make sure that posting into queue and setting killed to true are mutually exclusive
    	//otherwise we would have posted stuff even when killed is set to true and we never execute the cancel event... this can cause errors
    	synchronized(this.syncMutex) {
    		// After kill the task is dropped and only its cancel runs, on a new thread.
    		if (this.killed) {
        		this.runSimpleTaskInANewThread(_taskToRunIfCanceled);
        		return;
        	}
    		
    		//put a tuple in the priorityRunnableList:
    		//first: one runnable must always be executed, it is the _taskToRun
    		//second: the runnable to run in case of a cancel (can be null and no code will be executed)
    		this.priorityRunnableList.add(new Tuple2<Runnable, Runnable>(_taskToRun, _taskToRunIfCanceled));
    		// Wakes the queue thread if it is waiting in runLoop.
    		this.syncMutex.notifyAll();
    	}
    }
    
    /**
     * Posts a general runnable into the queue
     * @param runnableToStart the task to run asynchronously
     */
    public final void postRunnable(Runnable runnableToStart) {
    	this.postRunnable(runnableToStart, null);
    }

    /**
     * Posts a general runnable into the queue
     * And allow a cancel runnable (in case the queue got killed)
     * @param _runnableToStart The task to run asynchronously
     * @param _runnableToRunIfCanceled The task to execute instead if this task runnableToStart gets canceled (for any reason)
     * 								   in this case this task is guaranteed to run and the runnableToStart will never be executed
     */
    public final void postRunnable(Runnable _runnableToStart, Runnable _runnableToRunIfCanceled) {
    	//need to make sure that posting into queue and setting killed to true are mutually exclusive
    	//otherwise we would have posted stuff even when killed is set to true and we never execute the cancel event... this can cause errors
    	synchronized(this.syncMutex) {
    		if (this.killed) {
        		this.runSimpleTaskInANewThread(_runnableToRunIfCanceled);
        		return;
        	}
    		
    		//put a tuple in the runnableList:
    		//first: one runnable must always be executed, it is the _runnableToStart
    		//second: the runnable to run in case of a cancel (can be null and no code will be executed)
    		this.runnableList.add(new Tuple2<Runnable, Runnable>(_runnableToStart, _runnableToRunIfCanceled));
    		this.syncMutex.notifyAll();
    	}
    }
    
    /**
	 * Posts the task and waits for its execution to end
	 * @param _taskRunnable the runnable (task) to execute
	 */
	public final void postRunnableAndWait(final Runnable _taskRunnable) {
		//on the queue thread itself, waiting for the queue would never return, so run now
		if (this.isQueueThread() && !this.killed) {
			// After kill, the queue thread also falls through: the post runs only the cancel,
			// which releases the wait.
			_taskRunnable.run();
			return;
		}
		final Object waitMutex = new Object();
		synchronized(waitMutex) {
			// The post happens while holding waitMutex, so neither notify can run until wait()
			// below releases the lock; the wakeup cannot be missed.
			this.postRunnable(new Runnable() {
				@Override
				public void run() {
					try {
						_taskRunnable.run();
					}
					finally {
						// In finally so the waiter is released even if the task throws; runLoop
						// then prints the throwable.
						synchronized (waitMutex) {
							waitMutex.notifyAll();
						}
					}
				}
			}, new Runnable() {
				@Override
				public void run() {
					// If the queue was killed first, the caller is released without the task
					// running.
					synchronized (waitMutex) {
						waitMutex.notifyAll();
					}
				}
			});
			
			//and we wait
			try {
				// No loop around the wait: an interrupt returns early, and the task may still run
				// later.
				waitMutex.wait();
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Makes sure the code calling this eventually will return
     * if currently the queue thread is not at the end of its current execution
     * it will wait for it to finish (but won't wait for remaining tasks in the runnable queue)
     */
    public final void waitForCurrentRunnablesExecution() {
    	//we are waiting for everything to finish
		final Object waitMutex = new Object();
		// The same rule as postRunnableAndWait: holding the lock while posting keeps the notify
		// from firing before wait().
		synchronized(waitMutex) {
			//we creates a runnable that does nothing except release the lock
			//by posting it to the queue we know all other concurrent threads have been completed (no more lock)
			Runnable notifyRunnable = new Runnable() {
				@Override
				public void run() {
					synchronized (waitMutex) {
						// Used both as the task and as its cancel, so the waiter is released
						// whether the queue runs it or cancels it.
						waitMutex.notifyAll();
					}
				}
			};
			//if the notified runnable is not executed (couldn't be posted), the cancel code acts like the normal code, so we don't deadlock :)
			this.postRunnable(notifyRunnable, notifyRunnable);
			
			//and we wait
			try {
				// Priority tasks posted meanwhile may run before this returns; normal tasks posted
				// after it are not waited for.
				waitMutex.wait();
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }
    
}
