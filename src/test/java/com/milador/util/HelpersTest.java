/*
 * Checks the string and hex helpers on small inputs, the growable primitive arrays, ObjectPool,
 * Flag and MiladorException. In the pool test a second thread blocks in get, and the main thread
 * releases it with free or load. A short sleep gives the thread time to reach the wait before it
 * is released, and join waits for it with a time limit.
 */
package com.milador.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milador.util.collection.BooleanArray;
import com.milador.util.collection.FloatArray;
import com.milador.util.collection.LongArray;

import org.junit.jupiter.api.Test;

/**
 * String and hex helpers, growable primitive arrays, the object pool and the flag.
 */
class HelpersTest
{
	@Test
	void stringsAndHex()
	{
		// The argument order is text to find, replacement, then the text to work on.
		assertEquals("bXnXnX", StringUtil.replace("a", "X", "banana"));
		// A null replacement removes the matches.
		assertEquals("b", StringUtil.replace("a", null, "aab"));
		// Text that has been replaced is not searched again: each of the two a's becomes "aa"
		// once, giving four.
		assertEquals("aaaa", StringUtil.replace("a", "aa", "aa"));
		// With 2, the 'a' at index 3 is replaced and the one at index 1 is left.
		assertEquals("banXna", StringUtil.replaceFirst("a", "X", "banana", 2));
		assertEquals("bananX", StringUtil.replaceLast("a", "X", "banana"));
		assertEquals("Hello", StringUtil.capitalize("hELLO"));
		// Both the underscore and the space start a new word, and the rest of each word is
		// lowercased.
		assertEquals("Hello_Big World", StringUtil.capitalizeWords("HELLO_big world"));
		// The short -1 gives four f digits, and intToHex pads 42 to eight digits.
		assertEquals("ffff", HexStrings.shortToHex((short)-1));
		assertEquals("0000002a", HexStrings.intToHex(42));
		// Each byte is followed by the space, and after two bytes the bar and a newline start a
		// new row.
		assertEquals("01 02 |\n03 ", HexStrings.byteArrayToFormattedHex(new byte[] {1, 2, 3}, " ", "|", 2, 1));
	}

	@Test
	void growableArrays()
	{
		LongArray longs = new LongArray(new long[] {1, 2});
		longs.append(new long[] {3, 4, 5});
		// remove returns the value it took out, and the later elements shift down one place.
		assertEquals(2, longs.remove(1));
		assertArrayEquals(new long[] {1, 3, 4, 5}, longs.toArray());
		assertEquals(-1, longs.indexOf(2));
		// After the removal the size is 4, so index 4 is past the end.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> longs.get(4));
		FloatArray floats = new FloatArray();
		floats.append(1.5f);
		floats.append(1.5f);
		// lastIndexOf finds the second of the two equal values.
		assertEquals(1, floats.lastIndexOf(1.5f));
		// The 3 does not count as elements: the size is 1 after one append.
		BooleanArray booleans = new BooleanArray(3);
		booleans.append(true);
		booleans.set(0, false);
		assertEquals(1, booleans.size());
		assertFalse(booleans.get(0));
	}

	@Test
	void poolWaitsForAFreedObject() throws Exception
	{
		ObjectPool pool = new ObjectPool(StringBuffer.class, 1);
		Object only = pool.get();
		Object[] got = new Object[1];
		Thread waiter = new Thread(() -> { try { got[0] = pool.get(); } catch (InterruptedException e) { } });
		waiter.start();
		Thread.sleep(100);
		assertTrue(waiter.isAlive());
		// Freeing the only object wakes the waiting thread, which receives that same instance.
		pool.free(only);
		waiter.join(5000);
		assertSame(only, got[0]);

		// objects loaded later: a waiting get takes the first, and none is handed out twice
		ObjectPool loaded = new ObjectPool(4);
		Thread loadWaiter = new Thread(() -> { try { got[0] = loaded.get(); } catch (InterruptedException e) { } });
		loadWaiter.start();
		Thread.sleep(100);
		loaded.load("a");
		loadWaiter.join(5000);
		assertEquals("a", got[0]);
		loaded.load("b");
		loaded.load("c");
		// With b and c loaded, get returns c, then d, then b: the loaded objects come out last-in,
		// first-out.
		assertEquals("c", loaded.get());
		loaded.load("d");
		assertEquals("d", loaded.get());
		assertEquals("b", loaded.get());
		Flag flag = new Flag(false);
		flag.set();
		assertTrue(flag.isSet());
	}

	@Test
	void exceptionKeepsItsCause()
	{
		java.io.IOException cause = new java.io.IOException("disk");
		MiladorException e = new MiladorException("read failed", cause);
		// The reason is the message followed by the cause's toString in parentheses.
		assertEquals("read failed (java.io.IOException: disk)", e.reason);
		assertSame(cause, e.getOriginator());
		assertEquals(null, new MiladorException("alone").getOriginator());
	}
}
