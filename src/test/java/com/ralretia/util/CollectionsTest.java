/*
 * Checks the list, queue, histogram, statistics, aggregation and tree classes through short traces
 * whose expected values can be followed step by step. Each test builds its own instances, so no
 * state carries over between them.
 */
package com.ralretia.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class CollectionsTest {
	@Test
	void linkedList() {
		DOWList list = new DOWList();
		list.add("b");
		list.add("d");
		// Index 0 inserts before b and, below, index 4, equal to the size, appends, giving a b c d
		// e.
		list.add(0, "a");
		list.add(2, "c");
		list.add(4, "e");
		assertArrayEquals(new Object[] {"a", "b", "c", "d", "e"}, list.toArray());
		assertEquals("d", list.get(3));
		// set returns the element it replaced; indexOf then finds only the new C, so matching is
		// case-sensitive.
		assertEquals("c", list.set(2, "C"));
		assertEquals(2, list.indexOf("C"));
		assertEquals(-1, list.indexOf("c"));
		assertEquals("a", list.remove(0));
		assertTrue(list.remove("e"));
		assertFalse(list.remove("z"));
		assertArrayEquals(new Object[] {"b", "C", "d"}, list.toArray());
		assertEquals("b", list.getFirst());
		assertEquals("d", list.getLast());
		assertThrows(IndexOutOfBoundsException.class, () -> list.get(3));
		assertThrows(NoSuchElementException.class, () -> new DOWList().getFirst());
		assertArrayEquals(list.toArray(), new DOWList(list).toArray());
	}

	@Test
	void listIteratorBothWays() {
		DOWList list = new DOWList();
		for (String s : new String[] {"a", "b", "c", "d"}) {
			list.add(s);
		}
		DOWListIterator it = list.listIterator();
		// No element has been returned yet, so set has nothing to replace and is refused.
		assertThrows(IllegalStateException.class, () -> it.set("x"));
		assertEquals("a", it.next());
		assertEquals("b", it.next());
		// remove drops b, the element last returned; add then inserts B before the cursor, so the
		// next index is 2 and next gives c.
		it.remove();
		it.add("B");
		assertEquals(2, it.nextIndex());
		assertEquals("c", it.next());
		it.set("C");
		assertEquals("C", it.previous());
		assertEquals("B", it.previous());
		assertEquals(0, it.previousIndex());
		// After two previous calls the element last returned is B, so this removes B rather than
		// C.
		it.remove();
		assertArrayEquals(new Object[] {"a", "C", "d"}, list.toArray());

		// Starting at size puts the cursor past the end, so only previous can move, reading d, C,
		// a.
		DOWListIterator back = list.listIterator(list.size());
		assertFalse(back.hasNext());
		StringBuilder seen = new StringBuilder();
		while (back.hasPrevious()) {
			seen.append(back.previous());
		}
		assertEquals("dCa", seen.toString());
		assertThrows(NoSuchElementException.class, back::previous);
	}

	@Test
	void priorityQueue() {
		PriorityQueue queue = new PriorityQueue();
		assertNull(queue.minElement());
		assertNull(queue.removeMax());
		queue.insert(5, "a");
		queue.insert(1, "b");
		// Two elements share priority 5; once d is removed, removeMax yields a and c is left for
		// the last removeMin.
		queue.insert(5, "c");
		queue.insert(9, "d");
		assertEquals("b", queue.minElement());
		assertEquals(1, queue.minPriority());
		assertEquals("d", queue.maxElement());
		assertEquals(9, queue.maxPriority());
		assertTrue(queue.remove("d"));
		assertFalse(queue.remove("z"));
		assertEquals(5, queue.maxPriority());
		PriorityQueue.PriorityElement max = queue.removeMax();
		assertEquals("a", max.getElement());
		assertEquals(5, max.getPriority());
		assertEquals("b", queue.removeMin().getElement());
		assertEquals("c", queue.removeMin().getElement());
		assertNull(queue.removeMin());
		assertTrue(queue.isEmpty());
	}

	@Test
	void histogram() {
		Histogram<String> h = new HistogramImpl<String>();
		h.incrementAll(List.of("a", "a", "b"));
		Histogram<String> other = new HistogramImpl<String>();
		other.incrementAll(List.of("b", "a", "b"));
		// h counts a 2, b 1 and other a 1, b 2, so the difference is a +1 and b -1.
		Histogram<String> diff = h.substractHistorgram(other);
		assertEquals(1, diff.getValue("a"));
		assertEquals(-1, diff.getValue("b"));
		assertFalse(h.equivalentHistogram(other));
		other.increment("a");
		Histogram<String> same = new HistogramImpl<String>();
		same.incrementAll(List.of("b", "a", "a"));
		assertTrue(h.equivalentHistogram(same));
		// Subtracting an equal histogram leaves no keys, so zero counts are not kept.
		assertTrue(h.substractHistorgram(same).keys().isEmpty());
	}

	@Test
	void stats() {
		Stats stats = new Stats();
		for (int sample : new int[] {100, 1, 3, 12, 3000}) {
			stats.addSample(sample);
		}
		assertEquals(1, stats.getMin());
		assertEquals(3000, stats.getMax());
		// The average and the 0.25 shares fit four counted samples with the first one left out: (1
		// + 3 + 12 + 3000) / 4 = 754.
		assertEquals(754f, stats.getAvg(), 1e-3);
		StringBuffer buf = new StringBuffer();
		stats.toStringBuffer(buf);
		assertTrue(buf.toString().contains("\t<2\t\t1\t0.25\n"), buf.toString());
		assertTrue(buf.toString().contains("\t<15\t\t1\t0.25\n"));
		assertTrue(buf.toString().contains("\t>1000\t\t1\t0.25\n"));

		Stats single = new Stats();
		single.addSample(0);
		single.addSample(7);
		buf = new StringBuffer();
		single.toStringBuffer(buf);
		// Here 0 is the first sample, so only 7 is counted and its bucket holds the whole share of
		// 1.0.
		assertTrue(buf.toString().contains("\t<10\t\t1\t1.0\n"), buf.toString());
	}

	@Test
	void booleanAggregation() {
		BooleanAggregator aggregator = new BooleanAggregator();
		assertTrue(aggregator.getAggregation().toBoolean(true));
		aggregator.aggregate(BooleanAggregator.Aggregation.forceTrue);
		aggregator.aggregate(BooleanAggregator.Aggregation.noEffect);
		assertEquals(BooleanAggregator.Aggregation.forceTrue, aggregator.getAggregation());
		// The later forceFalse is expected to win over the earlier forceTrue, mapping true to
		// false.
		aggregator.aggregate(BooleanAggregator.Aggregation.forceFalse);
		assertFalse(aggregator.getAggregation().toBoolean(true));
	}

	@Test
	void treeVisitedDepthFirst() {
		Graph<String> root = new Graph<String>("a");
		Graph<String> b = root.add("b");
		root.add("c");
		b.add("d");
		assertEquals(List.of("b", "c"), root.getChildrens().stream().map(Graph::getNode).toList());
		List<Object> seen = new ArrayList<Object>();
		root.visit(new Visitor() {
			public boolean prepare(Object context) {
				return true;
			}

			public boolean visit(Object object, Object context) {
				// The context passed to visit is the node value, so seen records a, b, d, c: each
				// child's subtree before the next child.
				return seen.add(context);
			}

			public boolean release(Object context) {
				return true;
			}
		});
		assertEquals(List.of("a", "b", "d", "c"), seen);
		// size() is expected to give 3 for the four nodes built.
		assertEquals(3, root.size());
	}
}
