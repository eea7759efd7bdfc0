package com.milador.util.collection;

import java.io.Serializable;

/**
 * Class that works like a Vector but with a long primitive array or the
 * unboxed type long.
 * <p>
 *  
 */

public final class LongArray implements Serializable {

    /** An internal array to store the data. */
    private long[] array;

    /**
     * The amount of data currently stored in <code>array</code>.
     */
    private int used;

    /** Default constructor, initialized to empty. */
    public LongArray() {
        this(0);
    }

    /** Construct a new array with the specified initial capacity. */
    public LongArray(final int initialSize) {
        // Only slots below used hold data; array.length is the capacity and may be larger.
        array = new long[initialSize];
        used = 0;
    }

    /** Construct and initialize from an array. */
    public LongArray(final long[] src) {
        // src is copied, so later changes to either array do not affect the other.
        final int length = src.length;
        array = new long[length];
        used = length;
        System.arraycopy(src, 0, array, 0, length);
    }

    /**
     * Set the specified entry.
     * 
     * @throws ArrayIndexOutOfBoundsException
     *             if index is not within currently defined bounds of the
     *             array.
     * @param index
     *            the index of the entry to be set.
     * @param value
     *            the new value of the entry.
     */
    public void set(final int index, final long value) {
        if (index < 0 || index >= used)
            throw new ArrayIndexOutOfBoundsException(index);
        array[index] = value;
    }

    /**
     * Get the specified entry.
     * 
     * @throws ArrayIndexOutOfBoundsException
     *             if index is not within currently defined bounds of the
     *             array.
     * @param index
     *            the index of the object to be fetched.
     */
    public long get(final int index) {
        if (index < 0 || index >= used)
            throw new ArrayIndexOutOfBoundsException(index);
        return array[index];
    }

    /**
     * Remove the specified entry.
     * 
     * @throws ArrayIndexOutOfBoundsException
     *             if index is not within currently defined bounds of the
     *             array.
     * @param index
     *            the index of the object to be removed.
     * @return the object at the given index.
     */
    public long remove(final int index) {
        if (index < 0 || index > used - 1)
            throw new ArrayIndexOutOfBoundsException(index);
        final long value = array[index];
        // Shifts the used - index - 1 later entries left over the removed slot. For example,
        // removing the last entry moves none.
        System.arraycopy(array, index + 1, array, index, used - index - 1);
        // Only used shrinks here; the capacity is kept.
        changeSize(used - 1); // override used
        return value;
    }

    /**
     * Appends the object to the end of the array.
     * 
     * @param value
     *            the object to be added.
     */
    public void append(final long value) {
        // changeSize raises used first, so used - 1 is the new last slot.
        changeSize(used + 1); // override used
        array[used - 1] = value;
    }

    /**
     * Appends the contents of the array to the end of the array.
     * 
     * @param values
     *            the array to be added.
     */
    public void append(final long[] values) {
        // size keeps the old used because changeSize overwrites it; the new values land right
        // after the old ones. An empty values array changes nothing.
        final int size = used;
        changeSize(size + values.length); // override used
        System.arraycopy(values, 0, array, size, values.length);
    }

    /**
     * Returns the array's contents as an array.
     * 
     * @return a new array that contains the contents of this array.
     */
    public long[] toArray() {
            final long[] arr = new long[used];
            System.arraycopy(array, 0, arr, 0, used);
            return arr;
    }

    /**
     * Find the first occurrence of an object in the array.
     * 
     * @param val
     *            the value to find
     * @return the index of that object, -1 if not found.
     */
    public int indexOf(final long val) {
        for (int i = 0; i < used; i++)
            if (array[i] == val)
                return i;
        return -1;
    }

    /**
     * Find the last occurrence of an object in the array.
     * 
     * @param val
     *            the object to find
     * @return the index of that object, -1 if not found.
     */
    public int lastIndexOf(final long val) {
        int i = used;
        // Scans from the end, so the highest matching index is returned.
        while (--i >= 0)
            if (array[i] == val)
                return i;
        return -1;
    }

    /**
     * Get the size of the array.
     * 
     * @return the number of elements currently in use.
     */
    public int size() {
        return used;
    }

    /** Trim the array to the minimum size. */
    public void trimToSize() {
        // Capacity becomes exactly used, a zero-length array when empty.
        array = toArray();
    }

    /**
     * Change the size of the array. A new array is allocated if the current
     * one is too small. Note that shrinking the array will lose data.
     * 
     * @param newSize
     *            the new size
     */
    protected void changeSize(final int newSize) {
        if (newSize < 0)
            throw new ArrayIndexOutOfBoundsException(newSize);
        final int allocated = array.length;
        if (newSize > allocated) {
            // Capacity doubles, or jumps to newSize when doubling is too little. From capacity 3,
            // appending 10 values gives capacity 13.
            final int increment = 
                allocated * 2 > newSize ? 
                allocated * 2 : newSize;
            final long[] newArray = new long[increment];
            // Only the first used entries are copied into the larger array.
            System.arraycopy(array, 0, newArray, 0, used);
            array = newArray;
        }
        // Shrinking only lowers used; the array keeps its length until trimToSize.
        used = newSize;
    }

}
