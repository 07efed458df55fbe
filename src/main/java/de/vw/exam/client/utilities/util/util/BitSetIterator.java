/*
 * Walks the set bits with nextSetBit, always holding the next index ahead, so hasNext is a sign
 * check and -1 marks the end.
 */
package de.vw.exam.client.utilities.util.util;

import java.util.BitSet;
import java.util.NoSuchElementException;

/**
 * Iterates the indices of the set bits of a BitSet in ascending order.
 */
public class BitSetIterator {

	private final BitSet bits;
	private int next;

	public BitSetIterator(BitSet bits) {
		this.bits = bits;
		this.next = bits.nextSetBit(0);
	}

	public boolean hasNext() {
		return next >= 0;
	}

	public int next() {
		if (next < 0) {
			throw new NoSuchElementException();
		}
		int result = next;
		// For bits {2, 5}: next is 2, then 5, then -1, after which next() throws.
		next = bits.nextSetBit(next + 1);
		return result;
	}
}
