/*
 * Keeps MethodCall objects in one FIFO list per priority level, 0 being the most urgent, and hands
 * them out most urgent first, either to a caller of remove or dispatch or to whatever the post
 * handler does when the pool runs it. Posting and removing both hold the queue's lock, which
 * guards the lists, highestPriority, modCount and inPostHandler. Each post schedules the post
 * handler on the pool unless a run is already pending, and the wrapper around it keeps rerunning
 * it while calls are being removed. Observers receive Boolean.TRUE when remove starts handing out
 * calls after an idle spell and Boolean.FALSE when it finds the queue empty again.
 */
package com.solvatro.lang;

import com.solvatro.util.LinkedList;
import com.solvatro.util.LinkedListElementNode;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Observable;

/**
   A prioritised queue of {@link com.solvatro.lang.MethodCall}
   objects.
   
   <p>
   
   MethodCalls are added to an internal queue using the
   <code>post</code> methods, from where they are read for processing
   by calling <code>remove</code> or <code>dispatch</code>. Each post
   makes sure the post handler is scheduled on the queue's thread
   pool.
   
   @see #post(int priority, Object sender, Method method, Object obj,
   Object[] args)
   @see #remove(boolean)
*/

public class MethodCallQueue extends Observable
{
    //=====================================================================
    // private fields

    private static final int EMPTY_PRIORITY = Integer.MAX_VALUE;

    /** array of method call queues; array element index
	  corresponds to priority */
    private final LinkedList[] queues;

    /**
     * Index of the most urgent non-empty list, or EMPTY_PRIORITY when every list is empty; all
     * lists below this index are empty, which removeFirstMatching, removeAllMatching and
     * updateHighestPriority rely on.
     */
    private int highestPriority = EMPTY_PRIORITY;

    /* A counter that is incremented every time a method call is taken off the queue by remove(). */
    private int modCount = 0;
    
    /**
     * True from the moment postHandlerWrapper is scheduled until it decides to stop, so at most
     * one run of the post handler is pending or active at a time.
     */
    private boolean inPostHandler;
    
    private final Runnable postHandler;
    
    /* Runs the post handler again for as long as modCount changes while it runs */
    private final Runnable postHandlerWrapper;
    
    /**
     * Last working state sent to observers; remove compares it by identity with Boolean.TRUE and
     * Boolean.FALSE, so it only ever holds those two instances.
     */
    private Boolean isWorking = Boolean.FALSE;

    /* the pool the post handler runs on */
    private final ThreadPool pool;
    
    //=====================================================================
    // constructors

    /**
       Constructor.

       @param lowestPriority specifies the priority (starting at 0,
       which is high priority, to the lowest priority, which is
       calculated from the given parameter) of the lowest message
       queue; valid queues range from 0 to lowest; 0 is equivalent to
       only posting to a single queue, whereas 5 is equivalent to
       posting to one of 6 queues (corresponding to values of the
       priority argument of the <code>post</code> methods).

       @param postHandler The <code>Runnable</code> object to run on
       the pool after a message has been posted.
       
       @throws IllegalArgumentException if <code>lowestPriority</code>
       is less than -1.
    */
    public MethodCallQueue(int lowestPriority, final Runnable postHandler)
    {
	this(WorkerThreadPool.SHORT_TASKS, lowestPriority, postHandler);
    }
    
    /**
       Constructor.

       @param pool Thread pool which will run the post handler.

       @param lowestPriority specifies the priority (starting at 0,
       which is high priority, to the lowest priority, which is
       calculated from the given parameter) of the lowest message
       queue; valid queues range from 0 to lowest; 0 is equivalent to
       only posting to a single queue, whereas 5 is equivalent to
       posting to one of 6 queues (corresponding to values of the
       priority argument of the <code>post</code> methods).

       @param postHandler The <code>Runnable</code> object to run on
       the pool after a message has been posted.
       
       @throws IllegalArgumentException if <code>lowestPriority</code>
       is less than -1.
    */
    public MethodCallQueue(ThreadPool pool, int lowestPriority, 
			   final Runnable postHandler)
    {
	try {
	    // Example: lowestPriority 5 gives lists 0 to 5; -1 gives an empty array, on which every
	    // post throws IllegalArgumentException; anything below -1 fails the array size.
	    queues = new LinkedList [lowestPriority + 1];
	} catch (NegativeArraySizeException e) {
	    throw new IllegalArgumentException("lowestPriority should be > 0");
	}
	// Fills every slot from the highest index down, leaving lowestPriority at -1.
	while (lowestPriority >= 0) {
	    queues[lowestPriority--] = new LinkedList();
	}
	this.pool = pool;
	inPostHandler = false;
	this.postHandler = postHandler;
	postHandlerWrapper = new Runnable() {
		public void run() {
		    while (true) {
			// Snapshot taken before each run; remove increments modCount, so a changed value after
			// the run means calls were taken during it.
			int startModCount = modCount;
			try {
			    postHandler.run();
			} catch (RuntimeException e) {
			    // A RuntimeException or Error from the handler ends this run and is rethrown;
			    // a fresh run is scheduled if calls were removed and others remain.
			    synchronized (MethodCallQueue.this) {
				inPostHandler = false;
				if (modCount != startModCount) {
				    pollPostHandler();
				}
			    }
			    throw e;
			} catch (Error e) {
			    synchronized (MethodCallQueue.this) {
				inPostHandler = false;
				if (modCount != startModCount) {
				    pollPostHandler();
				}
			    }
			    throw e;
			} catch (Throwable e) {
			    synchronized (MethodCallQueue.this) {
				// Any other throwable is dropped when nothing was removed; otherwise it is
				// rethrown out of the wrapper, leaving inPostHandler set.
				if (modCount == startModCount) {
				    inPostHandler = false;
				    return;
				}
			    }
			    throw e;
			}
			// The modCount check and clearing inPostHandler happen under the queue lock, so a post
			// arriving after this check sees the flag false and schedules a fresh run. Example:
			// the handler removes one call, modCount goes from 5 to 6, and the loop runs it again;
			// a run that removes nothing ends the loop.
			synchronized (MethodCallQueue.this) {
			    if (modCount != startModCount) {
				continue;
			    }
			    inPostHandler = false;
			}
			return;
		    }
		}
	    };
    }

    //=====================================================================
    // public methods

    /**
     * Determine whether the queue is empty. 
     * 
     * @return <code>true</code> if the queue is empty,
     * <code>false</code> otherwise.
     */
    public boolean isEmpty() 
    {
	return highestPriority == EMPTY_PRIORITY;
    }

    /** Used by priority reader tasks to yield to higher priority
        ones.

	@param priority the priority in question
	
	@return true if a higher priority MethodCall is waiting
    */
    public boolean isHigherPriorityWaiting(int priority)
    {
	// Read once into a local without the lock, so both tests see the same value. Example: highest
	// 1 and priority 3 gives true; an empty queue gives false.
	int highest = highestPriority;
	boolean higherPriorityWaiting = 
	    highest == EMPTY_PRIORITY ? false : highest < priority;	
	return higherPriorityWaiting;
    }

    /**
       Schedule the post handler if the queue is not empty; if the
       queue is empty, nothing is done. */
    public synchronized void pollPostHandler() 
    {
	// Schedules a run only if none is pending, through the same inPostHandler check that posting
	// uses.
	if (!isEmpty()) {
	    runPostHandler();
	}
    }

    /**
     * Post a message to the queue. If the queue was empty, threads
     * waiting in <code>remove</code> are notified.
     * 
     * @param priority index of the queue on which to post
     * this message
     * @param sender the object calling the method (used by dispatchers
     * and handlers for filtering/debugging)
     * @param method the method to invoke
     * @param obj the object on which to invoke the method
     * @param args the arguments to pass to the method
     */
    public void post(int priority, Object sender, Method method,
		     Object obj, Object[] args) 
    {
	actuallyPost(priority, new MethodCall(sender, method, obj, args));
    }

    /**
     * <em> Special case of post(priority, Object, Method, Object, Object[])
     * with no arguments </em>
     */
    public void post(int priority, Object sender, Method method,
		     Object obj)
    {
	actuallyPost(priority, new MethodCall(sender, method, obj));
    }

    /**
     * <em> Special case of post(priority, Object, Method, Object, Object[])
     * with one argument </em>
     */
    public void post(int priority, Object sender, Method method,
		     Object obj, Object arg)
    {
	actuallyPost(priority, new MethodCall(sender, method, obj, arg));
    }

    /**
     * <em> Special case of post(priority, Object, Method, Object, Object[])
     * with two arguments </em>
     */
    public void post(int priority, Object sender, Method method,
		     Object obj, Object arg1, Object arg2)
    {
	actuallyPost(priority, new MethodCall(sender, method, obj, arg1, arg2));
    }

    /** Allow the caller to construct the method call before posting.

	@param priority Which queue to post on.

	@param mc the method call to post. */
    public void post(int priority, MethodCall mc)
    {
	actuallyPost(priority, mc);
    }

    /**
     * Removes the first call on the highest priority
     * queue which is not empty and executes this in the caller's
     * thread.
     * 
     * @param blocking When no method calls are waiting in the queue
     * the <code>blocking</code> parameter tells the thread exactly
     * what to do. If <code>blocking</code> is true then the thread
     * will wait for new stuff to arrive, otherwise <code>false</code>
     * will be returned.
     * 
     * @return <code>true</code> if a method was actually dispatched,
     * <code>false</code> otherwise.
     */
    public boolean dispatch(boolean blocking) throws InterruptedException
    {
	// remove returns with the lock released, so the call runs unsynchronized and may itself post
	// to this queue.
	MethodCall mc = remove(blocking);
	if (mc != null) 
	{
	    mc.invoke();
	    return true;
	}
	return false;
    }

    /**
	<em>Warning. This method may return <code>null</code> even if
	blocking is <code>true</code>.

	</em>

        <p>

	This method removes the first MethodCall on the highest priority
	queue.
     
        @param blocking - a <code>boolean</code> parameter.
     
        @return a <code>MethodCall</code> value
     
        @exception InterruptedException - if the underlying wait is
        interrupted */
    public synchronized MethodCall remove(boolean blocking) 
	throws InterruptedException
    {
	while (true) 
	{
	    if (highestPriority != EMPTY_PRIORITY) 
	    {
		// This list is non-empty by the invariant on highestPriority, so removeFirstElement has an
		// element to return.
		LinkedList queue = queues[highestPriority];
		MethodCall mc = (MethodCall)queue.removeFirstElement();
		// Counted for postHandlerWrapper, which reruns the handler when this changes during a run.
		modCount++;
		if (queue.isEmpty()) 
		{
		    updateHighestPriority();
		}
		// setChanged is needed because Observable.notifyObservers does nothing otherwise;
		// observers run in this thread while the queue lock is held.
		if (isWorking == Boolean.FALSE) {
		    setChanged();
		    isWorking = Boolean.TRUE;
		    notifyObservers(isWorking);
		}
		return mc;
	    }

	    // queue is empty:
	    if (isWorking == Boolean.TRUE) {
		setChanged();
		isWorking = Boolean.FALSE;
		notifyObservers(isWorking);
	    }
	    // wait releases the lock until actuallyPost calls notifyAll, then the loop re-checks,
	    // since another waiter may have taken the call first.
	    if (blocking) wait();
	    else return null;
	}
    }

    /**
       Remove the first <code>MethodCall</code> from the given method
       queue for which <code>pred.evaluate(element)</code> evaluates
       to <code>true</code>.
     
        @param priority a <code>MethodCall</code> at the given
        priority which matches the given predicate is removed from the
        queue, if theres one. Method calls on higher priority queues are
        not checked. If no matching method call is found at the given
        priority, <code>null</code> is returned.
     
        @param pred a <code>Predicate</code> value which given the
        MethodCall argument the predicate is evaluated on returns a
        boolean. If <code>evaluate</code> returns <code>true</code>,
        the method call is removed.
     
        @return a <code>MethodCall</code> value
    */
    public synchronized MethodCall removeFirstMatching
	(int priority, Predicate pred)
    {
	// A priority above the most urgent non-empty level means its list is empty, so null results
	// without looking. Example: highestPriority 2 and priority 1 gives null; an empty queue, at
	// EMPTY_PRIORITY, gives null for any priority.
	if (priority >= highestPriority) 
	{
	    LinkedList queue = queues[priority];
	    LinkedListElementNode mcn = 
		(LinkedListElementNode)queue.removeFirstNodeMatching(pred);
	    if (mcn != null) 
	    {
		// Only emptying the most urgent list moves highestPriority; emptying a less urgent one
		// leaves it correct.
		if (priority == highestPriority && queue.isEmpty()) 
		{
		    updateHighestPriority();
		}
		return (MethodCall)mcn.getElement();
	    }
	}
	return null;
    }
    
    /**
     *
     * <b>Experimental</b> <em> Special case of
     * removeFirstMatching(int,Predicate) </em>
     */
    public MethodCall removeFirstMatching
	(int priority, Object sender, Method method,
	 Object obj, Object[] args)
    {
	return removeFirstMatching
	    (priority,	new MethodCallMatch
		(new MethodCall(sender, method, obj, args)));
    }
    
    /**
       Remove all <code>MethodCalls</code>s in the given queue which
       match the <code>Predicate</code> arg. */
    public synchronized LinkedList removeAllMatching
	(int priority, Predicate p)
    {
	if (priority >= highestPriority) 
	{
	    LinkedList queue = queues[priority];
	    LinkedList matches = queue.removeAllMatching(p);
	    if (priority == highestPriority && queue.isEmpty()) 
	    {
		updateHighestPriority();
	    }
	    return matches;
	}
	return new LinkedList();
    }
    
    /**
     *
     * <b>Experimental</b> <em> Special case of
     * removeAllMatching(int,Predicate) </em>
     */
    public LinkedList removeAllMatching
	(int priority, Object sender, Method method,
	 Object obj, Object[] args)
    {
	return removeAllMatching
	    (priority,	new MethodCallMatch
		(new MethodCall(sender, method, obj, args)));
    }
    
    /**
	Remove all <code>MethodCalls</code>s in this queue
	which match the <code>Predicate</code> arg.
	@param p the Predicate to match against
	*/
    public synchronized void removeAllMatching(Predicate p)
    {
	// Walks from the least urgent list up to 0; each call checks its level against highestPriority
	// as it stands at that moment.
	for (int priority = queues.length; --priority >= 0; ) 
	{
	    removeAllMatching(priority, p);
	}
    }
    
    /**
     *
     * <b> Experimental </b> <em> Special case of removeAllMatching(Predicate) 
     * </em>
     */
    public void removeAllMatching
	(Object sender, Method method, Object obj, Object[] args)
    {
	removeAllMatching
	    (new MethodCallMatch
		(new MethodCall(sender, method, obj, args)));
    }
    
    /**
     * Print the contents of the queue, separated by priority level.
     * @see #toString()
     */
    public void print() 
    {
	System.out.println(toString());
    }
    
    /**
     *
     * A nice String representation of the queue.
     */
    public synchronized String toString() 
    {
	String lineSep = System.getProperty("line.separator");
	StringBuffer buf = new StringBuffer();
	LinkedList[] qs = this.queues;
	for (int i = 0, size = qs.length; i < size; i++) 
	{
	    Enumeration e = qs[i].elements();
	    buf.append("Queue[" + i + ']');
	    if (!e.hasMoreElements()) 
	    {
		buf.append(" - no entries");
	    }
	    buf.append(lineSep);
	    while (e.hasMoreElements()) 
	    {
		MethodCall mc = (MethodCall)e.nextElement();
		buf.append(mc.toString() + lineSep);
	    }
	}
	return buf.toString();
    }
    
    //=====================================================================
    // private methods
    
    /**
       Add a message to the queue and schedule the post handler. If
       the queue was empty, waiting threads are notified and a
       <code>yield</code> is called once the lock is released.
     
       @param priority index of the queue on which to post
       this message
       @param mc The method call itself.
     
    */
    private void actuallyPost(int priority, MethodCall mc)
    {
	boolean wasEmpty = false;
	synchronized (this) 
	{
	    LinkedList queue;
	    try 
	    {
		// Looking up the list first means an out-of-range priority, negative or past
		// lowestPriority, is rejected before any state changes.
		queue = queues[priority];
	    } 
	    catch (ArrayIndexOutOfBoundsException ex)
	    {
		throw new IllegalArgumentException
		    ("priority should be between 0 and the minimum "+
		     "priority set when the MethodCallQueue was "+
		     "constructed.");
	    }
	    if (priority < highestPriority) 
	    {
		highestPriority = priority;
	    }
	
	    // Callers of remove only wait when every list is empty, so notifying only when the target
	    // list was empty is enough to wake them.
	    if (queue.isEmpty()) 
	    {
		notifyAll();
		wasEmpty = true;
	    }
	    queue.addElement(mc);
	    // Called inside the lock so the inPostHandler test and set cannot interleave with the
	    // wrapper clearing it.
	    runPostHandler();
	}
	// Yielding after the lock is released gives woken remove callers a chance to run.
	if (wasEmpty)
	{
	    // yield outside the synchronization lock
	    Thread.yield();
	}
    }
    
    private void runPostHandler() 
    {
	// Callers always hold the queue lock, which keeps this test and set atomic.
	if (!inPostHandler) 
	{
	    inPostHandler = true;
	    pool.schedule(postHandlerWrapper);
	}
    }
    
    private final void updateHighestPriority() 
    {
	LinkedList[] queues = this.queues;
	int end = queues.length;
	// Scans upward from the emptied level, relying on all lists before it being empty. Example:
	// level 1 emptied, level 2 empty, level 3 holding calls gives 3; with none found it becomes
	// EMPTY_PRIORITY.
	while (++highestPriority < end) 
	{
	    if (!queues[highestPriority].isEmpty()) return;
	}
	highestPriority = EMPTY_PRIORITY;
    }
    
    /* Matches method calls against a template; null fields in the template match anything */
    class MethodCallMatch implements Predicate
    {
	private MethodCall methodCall;
	MethodCallMatch(MethodCall methodCall)
	{
	    this.methodCall = methodCall;
	}
	public boolean evaluate(Object obj)
	{
	    MethodCall m1 = methodCall;
	    MethodCall m2 = (MethodCall)obj;
	    // A null template field matches anything; args is compared by reference, so only the very
	    // same array matches, while sender, method and obj use equals.
	    return ( (m1.sender == null || m1.sender.equals(m2.sender)) &&
		    (m1.method == null || m1.method.equals(m2.method)) &&
		    (m1.obj == null || m1.obj.equals(m2.obj)) &&
		    (m1.args == null || m1.args == m2.args) );
	}
    }
}
