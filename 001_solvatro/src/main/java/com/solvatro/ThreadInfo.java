/*
 * Keeps per-thread debug data for up to 64 threads, found through a hashtable keyed by ThreadId
 * and held in a fixed slot array. get() creates the current thread's entry on first use and stamps
 * every access with a rising tick, which freeIndex uses to evict the least recently used entry
 * once all slots are full.
 */
package com.solvatro;

import com.solvatro.util.HQNhashtable;

final class ThreadInfo {
    static final int FIXLEN = 15;

    private static final String UNKNOWN_THREAD = "????         : ";

    private static final int MAX_DEBUG_THREADS = 64;
    private static final ThreadInfo[] infos = 
                                        new ThreadInfo[MAX_DEBUG_THREADS];
    private static final HQNhashtable idToInfo = 
                                        new HQNhashtable ();
    private static long tick = Long.MIN_VALUE;

    ThreadId id;
    byte[] fixlen_name_bytes;
    int type;
    int depth;

    private long accessTick;

    private ThreadInfo (Thread thread, ThreadId id) {
        this.id = id;
        String name = id.name;

        ThreadNamer namer = HQNdebug.threadNamer;
        int nameType = 0;
        if (namer != null) {
            nameType = namer.determineThreadType (name);
            name = namer.getThreadDisplayName (thread);
        }
        type = nameType;

        // Display name truncated/padded to FIXLEN chars, ending in ": "
        char[] output = new char[FIXLEN];
        // The template fills all 15 chars first, then at most 13 name chars overwrite its start,
        // so the trailing ": " always survives: "main" gives "main         : ", and a short name
        // like "ab" leaves "ab??" at the front.
        UNKNOWN_THREAD.getChars (0, FIXLEN, output, 0);
        name.getChars (0, Math.min (name.length (), FIXLEN - 2), 
                       output, 0);
        fixlen_name_bytes = new String (output).getBytes ();
    }

    static ThreadInfo get () {
        Thread thread = Thread.currentThread ();

        ThreadId id = new ThreadId (thread);
        Object arg = idToInfo.get (id);

        ThreadInfo result = null;
        if (arg != null) {
            result = (ThreadInfo) arg;
        } else {
            result = new ThreadInfo (thread, id);
            int index = freeIndex ();
            infos[index] = result;
            idToInfo.put (id, result);
        }

        // Ticks start at Long.MIN_VALUE and only grow, so a lower tick means an older access.
        result.accessTick = tick++;
        return result;
    }

    /* Returns an empty slot, evicting the least recently accessed
     * entry when all slots are in use. */
    private static int freeIndex () {
        int index = MAX_DEBUG_THREADS;
        ThreadInfo result = null;

        int minIndex = -1;
        long oldestTick = Long.MAX_VALUE;
        ThreadInfo oldest = null;
        // Scans downward from slot 63 and stops at the first empty slot; index reaches -1 only
        // when every slot is filled.
        for (; --index >= 0 && (result = infos[index]) != null;) {
            long candidate = result.accessTick;
            if (candidate < oldestTick) {
                minIndex = index;
                oldest = result;
                oldestTick = candidate;
            }
        }
        if (index < 0) {
            // Dropping the hashtable entry as well means the evicted thread gets a fresh
            // ThreadInfo on its next get().
            idToInfo.remove (oldest.id);
            infos[minIndex] = null;
            return minIndex;
        } else {
            return index;
        }
    }
}
