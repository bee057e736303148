/*
 * Pools heap ByteBuffers in power-of-two size classes from 16 to 32768 bytes, with one Slab per
 * class, reached through a single shared instance. initialize or initializeLowMemory must run
 * first: it builds the slabs and preallocates each one's buffers from the chosen count table. get
 * rounds a request up to its class and pops a free buffer, growing that slab when its free list is
 * empty; release maps a buffer back to its class by capacity and pushes it back. While CATCH_LEAKS
 * is set, each Slab groups the buffers it hands out by the caller's stack trace, with optional
 * tags, so toString and getLeaks can report buffers that were never returned.
 */
package com.ralretia.util;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.google.common.collect.Sets;

import java.io.StringWriter;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>Allocate buffers to power of two buffers size
 * i.e. any allocation is mapped up to the nearest power of two
 * These are in turn kept in separate queues</p>
 *
 * <p> All actions must be thread safe</p>
 */
public class SlabAllocator {


    /**
     * When true, Slab.get records each handed-out buffer in a stack-trace group and put and tag
     * keep those groups current; this costs a stack capture on every get.
     */
    private static final boolean CATCH_LEAKS = true;
    private static final String CLASSNAME = "SlabAllocator";
    private static final boolean DEBUG=true;

    /**
     * Messages are gated on this level: above 1 for initialization and slab exhaustion, above 2
     * for per-request traces.
     */
    private static final int debuglevel=Debug.getLevel(CLASSNAME);

    private static void debug(String s) {
        Log.logDebug(CLASSNAME, s);
    }

    private static void debug(Throwable e) {
        Log.logDebug(CLASSNAME, e);
    }


    /**
     * Created eagerly with empty slabs; callers share it through getInstance and must initialize
     * it before any get, release or tag, because until then the fSlabs entries are null.
     */
    private static SlabAllocator fInstance = new SlabAllocator();

    /**
     * Minimum allocated Slab
     * Here 16 Bytes
     */
    private final static int MIN_SLAB = 4;


    /**
     * Upper bound (exclusive) of the allocated Slabs
     * The largest slab is 32K Bytes
     */ 
    private final static int MAX_SLAB = 16;

    /**
     * Evaluates to 13, while the loops over MIN_SLAB to MAX_SLAB - 1 fill indices 0 to 11, one
     * slab per power from 2^4 to 2^15.
     */
    private final static int NB_SLABS = (MAX_SLAB - MIN_SLAB + 1);

    /**
     * Indexed by power minus MIN_SLAB, so index 0 holds 16-byte buffers and index 11 holds
     * 32768-byte buffers.
     */
    private Slab fSlabs[] = new Slab[NB_SLABS];


    /**
     * Preallocation counts per slab index, set to one of the two tables below by the chosen
     * initializer.
     */
    private int[] fDistrib;
	
	/**
	 * Buffer number for large memory (high end device)
	 */
	private int[] fLargeDistrib = {
		 500,	400,	400,	400,	400,	350,	200,	150,	100,	100,	100,	 80,	80
	};


	/**
	 * Buffer number for low memory settings
	 */
	private int[] fLowDistrib = {
			    6,  6,  4,  3,  2,  2,  2,  2,  2,  1,  1,  1,  1
	};



    protected SlabAllocator() {
    }

    public static SlabAllocator getInstance() {
        return fInstance;
    }

	
	/**
	 * Preallocates from the large table, e.g. 500 buffers of 16 bytes and 80 of 32768 bytes.
	 */
	public void initialize() {
		fDistrib = fLargeDistrib;
		initializeImpl();
	}
	
	
	/**
	 * Preallocates from the small table, e.g. 6 buffers of 16 bytes and 1 of 32768 bytes.
	 */
	public void initializeLowMemory() {
		fDistrib = fLowDistrib;
		initializeImpl();
	}
	

    /**
     * Replaces every slab, so buffers handed out before a second initialization are unknown to the
     * new slabs and release only logs a warning for them.
     */
    private void initializeImpl() {
        if (debuglevel > 1) {
            debug("Initializing SlabAllocator");
        }



        for (int i = MIN_SLAB; i < MAX_SLAB; i++) {

            int slabIdx = i - MIN_SLAB;

            // For i = 4 this is 16 bytes; for i = 15 it is 32768 bytes.
            int nodeSize = 1 << i;


            fSlabs[slabIdx] = new Slab (nodeSize, fDistrib[slabIdx]);
            if (debuglevel > 2) {
                debug("Allocating: " + fDistrib[slabIdx] + " slabs for : " + nodeSize + " idx  " + slabIdx);
            }

            // Pre allocate slabs
            for (int j = 0; j < fDistrib[slabIdx]; j++) {

                // Goes through add rather than get, so preallocated buffers sit on the free list
                // and count neither as used nor as extra.
                fSlabs[slabIdx].add(allocate(nodeSize));
            }

        }
    }


    /**
     * Allocate a buffer
     * @param realsize requested buffer size (may allocate more)
     * @param attach unused
     * @return a newly allocated buffer
     */
    public Buffer get(int realsize, Object attach) {

        // Go to the log base 2, rounded up
        int size = log2(realsize - 1);
        // log2 counts significant bits, so realsize - 1 yields the rounded-up power: 16 gives
        // log2(15) = 4 (16 bytes), 17 gives log2(16) = 5 (32 bytes); sizes of 1 or less give 0 and
        // are lifted to the 16-byte slab.
        if (size < MIN_SLAB) {
            size = MIN_SLAB;
        }

        // A request of 32768 maps to 15 and is served; 32769 maps to 16 and throws.
        if (size >= MAX_SLAB) {
            throw new IllegalStateException("SlabAllocator: max size detected " + size + "(" + realsize + ") > " + MAX_SLAB);
        }

        if (debuglevel > 2) {
            debug("Request for: " + realsize + " asking slab " + size);
        }

        // attach is passed on, but Slab.get does not read it.
        return fSlabs[size  - MIN_SLAB].get(attach);

    }

    /**
     * Release a slab.
     * The slab expects one from the slabs it can recycle,
     * an unknown buffer is only reported in the log
     * @param buf
     */
    public void release(Buffer buf) {
        // The capacity is a power of two, capacity - 1 maps it back to its slab
        int size = log2(buf.capacity() - 1);
        // A buffer of capacity 16 gives log2(15) = 4, index 0; a capacity that is not a power of
        // two lands in the next larger class, where put only logs it as unknown.
        if (size < MIN_SLAB) {
            size = MIN_SLAB;
        }

        if (size >= MAX_SLAB) {
            throw new IllegalStateException("SlabAllocator: max size detected " + size + " > " + MAX_SLAB);
        }

        if (debuglevel > 2) {
            debug("Release for: " + size + " realsize " + buf.capacity());
        }

        // Locks only the matching slab, not the whole allocator.
        fSlabs[size - MIN_SLAB].put(buf);

    }
    
    
    /**
     * Labels an outstanding buffer within its leak group, locating the slab the same way release
     * does.
     */
    public void tag(Buffer buf, String tag){

        // The capacity is a power of two, capacity - 1 maps it back to its slab
        int size = log2(buf.capacity() - 1);
        if (size < MIN_SLAB) {
            size = MIN_SLAB;
        }

        if (size >= MAX_SLAB) {
            throw new IllegalStateException("SlabAllocator: max size detected " + size + " > " + MAX_SLAB);
        }

        if (debuglevel > 2) {
            debug("Release for: " + size + " realsize " + buf.capacity());
        }

        // Buffers that slab has not currently handed out are ignored.
        fSlabs[size - MIN_SLAB].tag(buf, tag);
	}


    /**
     * One row per size class: Slab is the free-list length, Used the buffers out now, Max the
     * highest Used seen, Extra the buffers created after preallocation; the leak report follows.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("SlabAllocator:\n");
        buf.append("\tNode\tPow\tSlab\tUsed\tMax\tExtra\n");

        for (int i = MIN_SLAB; i < MAX_SLAB; i++) {

            int slabIdx = i - MIN_SLAB;
            int nodeSize = 1 << i;

            buf.append("\t").append(nodeSize);
            buf.append("\t").append(i);
            buf.append("\t").append(fSlabs[slabIdx].size());
            buf.append("\t").append(fSlabs[slabIdx].used());
            buf.append("\t").append(fSlabs[slabIdx].maxUsed());
            buf.append("\t").append(fSlabs[slabIdx].extraAllocated());      
            buf.append("\n");
        }

        return buf.toString() + getLeaks();
    }


    /**
     * Lists, per size class, each stack-trace group still holding outstanding buffers, since put
     * discards a group once its last buffer returns.
     */
    public String getLeaks() {
        StringBuffer buf = new StringBuffer();

        buf.append("SlabAllocator Leaks:\n");

        // Get a Stacktrace and print it to the buffer
        for (int i = MIN_SLAB; i < MAX_SLAB; i++) {

            int slabIdx = i - MIN_SLAB;
            int nodeSize = 1 << i;

            buf.append("Leaks for:").append(nodeSize).append("\n");
            fSlabs[slabIdx].printLeaks(buf);
        }
        return buf.toString();
    }


    /**
     * Allocate a new buffer node
     * @param size buffer size
     */
    protected Buffer allocate(int size) {
        // release and tag rely on this capacity equalling size to find the slab again.
        Buffer res = ByteBuffer.allocate(size);

        // Only prints a notice; the buffer is still returned.
        if (res.capacity() != size) {
            System.out.println("non matching: " + size + " != " +  res.capacity());
        }

        return res;
    }


    /**
     * Helper to access to the leaks.
     * Retrieves the stack traces and the number of
     * buffer that exited through such stack.
     */

    public static class StackTrace {
        /**
         * Buffers handed out from this call stack and not yet returned, keyed by identity so
         * content-based ByteBuffer equality cannot merge distinct buffers.
         */
        public Map<Buffer, BufferNode> fNodes = Maps.newIdentityHashMap();
        /**
         * Holds one entry per tagged outstanding buffer, counted by tag.
         */
        public Multiset<String> fTags = HashMultiset.create();
        /**
         * Call stack captured in Slab.get and compared element by element to find a matching
         * group.
         */
        public StackTraceElement fElements[];
    }


    /**
     * Inner class so growth can call the enclosing allocator's allocate; every method synchronizes
     * on the slab itself.
     */
    public class Slab {

        private int fNodeSize;
        /**
         * Highest number of buffers out at once, counting the one being handed out.
         */
        private int fMaxUsed;
        /**
         * Buffers created on demand after the free list ran dry, until resetStats.
         */
        private int fExtraAllocated;
        /**
         * Free list used as a stack: get takes from the end and put appends.
         */
        private ArrayList<Buffer> fNodes;
        /**
         * Identity set of outstanding buffers; put and tag act only on members.
         */
        private Set<Buffer> fUsedNodes = Sets.newIdentityHashSet();
        /**
         * StackTrace groups, one per distinct get call stack that still has buffers out.
         */
        private ArrayList fStackTrace;

        public Slab(int nodeSize, int defaultMaxNode) {
            this.fNodeSize = nodeSize;
            // defaultMaxNode only sizes the list; the buffers are added afterwards through add.
            this.fNodes = new ArrayList(defaultMaxNode);
            this.fStackTrace = new ArrayList();
        }



        public synchronized void put(Buffer buf) {
            // Removal from the identity set is the ownership check: a buffer never handed out
            // here, or returned twice, is logged and not pooled.
            if (fUsedNodes.remove(buf) == false) {
                Log.logWarning("Putting to pool unknown buffer");
            } else {
                if (CATCH_LEAKS) {
                    for (Iterator it = fStackTrace.iterator(); it.hasNext(); ) {
                        StackTrace st = (StackTrace) it.next();
                        BufferNode bn = null;
                        // get places each buffer in exactly one group, so the search stops at the
                        // first hit.
                        if ((bn = st.fNodes.remove(buf)) == null) {
                            // Not from this node
                            continue;
                        }
                        if (bn.getTag() != null) {
                        	st.fTags.remove(bn.getTag());
                        }
                        // Empty groups are dropped so the leak report shows only stacks with
                        // buffers still out.
                        if (st.fNodes.size() == 0) {
                            it.remove();
                        }
                        break;
                    }
                }
                // clear resets position and limit for the next user; it does not zero the
                // contents.
                buf.clear();
                fNodes.add(buf);
            }

        }
        


        public synchronized void tag(Buffer buf, String tag){
            if (fUsedNodes.contains(buf)) {
                if (CATCH_LEAKS) {
                    for (Iterator it = fStackTrace.iterator(); it.hasNext(); ) {
                        StackTrace st = (StackTrace) it.next();
                        BufferNode bn = null;
                        if ((bn = st.fNodes.get(buf)) == null) {
                            // Not from this node
                            continue;
                        }
                        // One count of the old tag is removed so fTags reflects only current tags.
                        if (bn.getTag() != null) {
                        	st.fTags.remove(bn.getTag());
                        }
                        bn.setTag(tag);
                        st.fTags.add(tag);
                        break;
                    }
                }
            }
        	
        }
        


        public synchronized Buffer get(Object attach) {

            Buffer res = null;

            // Taking from the end means the most recently returned buffer is reused first.
            if (fNodes.size() > 0) {
                res = fNodes.remove(fNodes.size() - 1);
            }

            // Should reallocate
            if (res == null) {
                if (debuglevel > 1) {
                    debug("Capacity exhausted slab: " + fNodeSize);
                }

                // Enlarge the fNodes list
                int oldCapacity = fUsedNodes.size();

                // enlarge by 50%
                int minCapacity = oldCapacity + 1;

                // Growth is half the outstanding count plus one: with 10 buffers out, newCapacity
                // is 16 and 6 buffers are created; with none out, 1 is created, so newCapacity
                // never falls below minCapacity for a non-negative count.
                int newCapacity = (oldCapacity * 3) / 2 + 1;
                if (newCapacity < minCapacity) {
                    newCapacity = minCapacity;
                }

                fNodes.ensureCapacity(newCapacity);

                // Now add the new ones
                int newelements = newCapacity - oldCapacity;
                for (int j  = 0; j < newelements; j++) {
                    add(allocate(fNodeSize));
                }

                // Tracks how many buffers were created beyond preallocation, reported as Extra.
                fExtraAllocated += newelements;
                try {
                    // If this pop throws, the exception and the sizing values are logged and res
                    // stays null.
                    res = fNodes.remove(fNodes.size() - 1);
                } catch (Exception e) {
                    Log.logDebug("SLAB EXCEPTION");
                    Log.logDebug("============================");
                    Log.logDebug(e);
                    Log.logDebug("oldCapacity:" + oldCapacity);
                    Log.logDebug("minCapacity:" + minCapacity);
                    Log.logDebug("newCapacity:" + newCapacity);
                    Log.logDebug("newelements:" + newelements);
                    Log.logDebug("fExtraAllocated:" + fExtraAllocated);
                    Log.logDebug("fNodes.size:" + fNodes.size());
                    Log.logDebug("idx:" + (newCapacity - 1));
                }

            }

            // counts the buffer handed out below
            if (fUsedNodes.size() + 1 > fMaxUsed) {
                // The count is read before fUsedNodes.add below, hence the + 1.
                fMaxUsed = fUsedNodes.size() + 1;
            }

            if (SlabAllocator.CATCH_LEAKS) {
                // Check stack
                Throwable t = new Throwable();
                // The trace spans the whole call chain into this method, so two calls share a
                // group only when every frame, line numbers included, matches.
                t.fillInStackTrace();
                boolean found = false;

                for (Iterator it = fStackTrace.iterator(); it.hasNext(); ) {
                    StackTrace st = (StackTrace) it.next();
                    if (Arrays.equals(st.fElements, t.getStackTrace())) {
                        // Found it
                        st.fNodes.put(res, new BufferNode(res));
                        found = true;
                        break;
                    }
                }

                // A new stack starts its own group holding just this buffer.
                if (!found) {
                    StackTrace st = new StackTrace();
                    st.fElements = t.getStackTrace();
                    st.fNodes.put(res, new BufferNode(res));
                    fStackTrace.add(st);
                }
            }
            // Marks the buffer outstanding; put and tag consult this set.
            fUsedNodes.add(res);
            return res;
        }


        /**
         * Writes, per group, the outstanding count, the tag counts and the frames, one " at " line
         * each.
         */
        protected synchronized void printLeaks(StringBuffer b) {
            for (Iterator it = fStackTrace.iterator(); it.hasNext(); ) {
                b.append("--------------------\n");
                StackTrace n = (StackTrace) it.next();
                StringWriter out = new StringWriter();

                for (int i = 0; i < n.fElements.length; i++) {
                    out.write(" at " + n.fElements[i].toString());
                    out.write('\n');
                }
                b.append("nb: ");
                b.append(n.fNodes.size());
                b.append('\n');
                b.append("tags: ");
                b.append(n.fTags);
                b.append('\n');
                b.append(out.getBuffer());
                b.append('\n');
                b.append('\n');
            }
        }

        /**
         * Appends to the free list without touching the used set or the statistics.
         */
        protected synchronized void add(Buffer b) {
            fNodes.add(b);
        }


        protected synchronized int size() {
            return fNodes.size();
        }

        protected synchronized int used() {
            return fUsedNodes.size();
        }

        protected synchronized int maxUsed() {
            return fMaxUsed;
        } 

        protected synchronized int extraAllocated() {
            return fExtraAllocated;
        }

        /**
         * Clears the high-water mark and the on-demand count; free and used counts are unaffected.
         */
        protected synchronized void resetStats() {
            fMaxUsed = 0;
            fExtraAllocated = 0;
        }
    }
    
    
    /**
     * Per-buffer record inside a StackTrace group, holding its optional tag.
     */
    private static class BufferNode {
		private final Buffer buffer;
		private String tag;

		public BufferNode(Buffer buffer) {
			this.buffer = buffer;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((buffer == null) ? 0 : buffer.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			// Equality compares the wrapped buffers by reference.
			BufferNode other = (BufferNode) obj;
			if (buffer == null) {
				if (other.buffer != null)
					return false;
			} else if (buffer != other.buffer)
				return false;
			return true;
		}

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}
	}


    /**
     * Returns the number of significant bits of n, i.e. floor(log2 n) + 1 for n > 0 and 0
     * otherwise: 15 gives 4, 16 gives 5.
     */
    private static final int log2(int n) {
        // Cheap log2 (buffer sized)
        int b = 0;
        while (n > 0) {
            n >>= 1;
            b++;
        }

        return b;
    }


    /**
     * Prints that bit count for the first argument, e.g. 16 prints 5; one integer argument is
     * required.
     */
    public static void main(String[] args) throws Exception {
        System.out.println("log2(" + args[0] + ") = " + log2(Integer.parseInt(args[0])));

    }

}
