/*
 * Keys a thread by its identity hash code plus the name it had when the key was made, so that an
 * equal key can be rebuilt for the same thread later without holding a reference to it.
 */
package com.solvatro;

/*
 * We defer creating Thread->ThreadInfo mappings until the
 * 'corresponding' ThreadInfo is actually required, in order to cut
 * down on the amount of work we do for threads that never get
 * touched. ThreadIds are the keys of that mapping: a thread is
 * identified by its identity hash code together with its name.
 */
final class ThreadId {
    /* Non-private so that it can be accessed from ThreadInfo
       usefully. */
    final String name;
    private final int identityHash;

    /**
     * The name is captured now, so renaming the thread afterwards yields a key that no longer
     * equals this one.
     */
    ThreadId (Thread thread) {
        identityHash = System.identityHashCode (thread);
        name = thread.getName ();
    }

    public int hashCode () {
        return identityHash;
    }

    public boolean equals (Object arg) {
        if (arg != null && arg instanceof ThreadId) {
            if (arg == this)
                return true;
                ThreadId other = (ThreadId) arg;
            if (identityHash == other.identityHash && 
                name.equals (other.name))
                return true;
        }
        return false;
    }
}
