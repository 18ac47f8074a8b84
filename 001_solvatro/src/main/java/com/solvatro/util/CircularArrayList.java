/*
 * A list that keeps its elements in a circular array, so adding or removing at either end moves no
 * other elements. `_start` and `_end` mark the occupied run, which may wrap past the array's end,
 * and `_size` tells an empty buffer from a full one when the two positions are equal. Indexed
 * access maps a logical index to a physical slot through `wrapIndex`. When the ring is full, or an
 * element is inserted or removed in the middle, `canonicalize` copies the contents in order to a
 * fresh array starting at slot 0. The middle operations then shift elements with a plain array
 * copy.
 */
package com.solvatro.util;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * A resizable array-based implementation of <tt>List</tt>.  Implements
 * all optional list operations, and permits all elements, including
 * <tt>null</tt>.
 */
public class CircularArrayList extends AbstractList implements Serializable, DeepCloneable {

    static final long serialVersionUID = 4893130549691343551L;

    //---------------------------------------
    // static fields
    //---------------------------------------
    protected final static int DEFAULT_CAPACITY = 1;
    /**
     * In `canonicalize`, a full buffer's capacity is multiplied by this factor and then increased
     * by the number of extra slots asked for.
     */
    protected final static float GROWTH_FACTOR = 2.0f;


    //---------------------------------------
    // instance fields
    //---------------------------------------

    protected Object[] _buffer;

    // positions
    protected int _start = 0;
    /**
     * One past the physical slot of the last element, wrapped to 0 when it reaches `_capacity`, so
     * it equals `_start` both when the buffer is empty and when it is full.
     */
    protected int _end = 0;

    /**
     * Needed alongside `_start` and `_end`, since equal positions alone cannot tell an empty
     * buffer from a full one.
     */
    protected int _size = 0;
    protected int _capacity = 0;

    //---------------------------------------
    //
    //---------------------------------------

    public CircularArrayList() {
        // With a capacity of 1, the first add that finds the buffer full grows it to 1 * 2 + 1 = 3
        // slots.
        this(DEFAULT_CAPACITY);
    }

    public
    CircularArrayList(Collection c) {
        // The buffer is sized exactly to the collection, so an empty collection gives capacity 0,
        // and the first add then grows it to 0 * 2 + 1 = 1.
        this(c.size());
        addAll(c);
    }

    public
    CircularArrayList(int initialCapacity) {
        _capacity = initialCapacity;
        _buffer = new Object[initialCapacity];
    }

    //---------------------------------------
    //
    //---------------------------------------

    public int size() {
        return _size;
    }

    public Object get(int index) {
        return _buffer[wrapIndex(index)];
    }

    public Object set(int index, Object element) {
        index = wrapIndex(index);
        Object oldValue = _buffer[index];
        _buffer[index] = element;
        return oldValue;
    }

    public void add(int index, Object element) {
        if (index < 0 || index > _size) {
            throw new IndexOutOfBoundsException();
        }

        modCount++;

        // After this call the elements sit in slots 0 to `_size - 1`, `_start` is 0, and `_size`
        // already counts the new element. Inserting at 1 into [a,b,c] gives `_size` 4, so 4 - 1 -
        // 1 = 2 elements (b,c) shift right and x lands in slot 1.
        canonicalize(1);

        Object[] dst = _buffer;
        System.arraycopy(dst, index, dst, index + 1, _size - index - 1);
        dst[index] = element;
    }

    public Object remove(int index) {
        if (index < 0 || index >= _size) {
            throw new IndexOutOfBoundsException();
        }

        modCount++;

        // Unwraps the buffer to slot 0 at the same capacity and already lowers `_size`, so the
        // indexed slot can be read directly before the tail is shifted over it.
        canonicalize(-1);

        Object[] dst = _buffer;
        Object oldValue = dst[index];

        index += 1;

        if (index < _capacity) {
            // Moves the `_size - index + 1` elements after the removed slot left by one; with
            // [a,b,c] and index 0, `_size` is 2 and index is 1, so b and c move.
            System.arraycopy(dst, index, dst, index - 1, _size - index + 1);
        }

        // The old last slot now duplicates the new last element, so it is nulled to drop that
        // reference.
        dst[_size] = null;

        return oldValue;
    }

    public Object getFirst() {
        if (_size == 0) {
            throw new java.util.NoSuchElementException();
        }

        return _buffer[_start];
    }

    public Object getLast() {
        if (_size == 0) {
            throw new java.util.NoSuchElementException();
        }

        // An `_end` of 0 means the last element sits in the array's final slot, not at position
        // -1.
        int end = (_end == 0)
                  ? _capacity
                  : _end;

        return _buffer[end - 1];
    }

    public void addFirst(Object i) {
        // With a free slot, the start moves back one position, wrapping from 0 to `_capacity - 1`;
        // a full buffer falls back to `add(0, i)`, which reallocates and shifts.
        if (_size != _capacity) {
            modCount++;

            if (--_start < 0) {
                _start = _capacity - 1;
            }

            _buffer[_start] = i;

            ++_size;
        }
        else {
            add(0, i);
        }
    }

    public void addLast(Object i) {
        if (_size != _capacity) {
            modCount++;

            _buffer[_end] = i;

            // Wrapping `_end` to 0 here keeps it in range, so it equals `_start` when the buffer
            // fills.
            if (++_end == _capacity) {
                _end = 0;
            }

            ++_size;
        }
        else {
            // A full buffer is grown and unwrapped by `add`, after which the new element goes at
            // the end.
            add(_size, i);
        }
    }

    public Object removeFirst() {
        modCount++;

        if (_size != 0) {
            Object i = _buffer[_start];

            // Clears the slot so the buffer no longer holds a reference to the removed element.
            _buffer[_start] = null;

            if (++_start == _capacity) {
                _start = 0;
            }

            --_size;

            return i;
        }

        throw new java.util.NoSuchElementException();
    }

    public Object removeLast() {
        modCount++;

        if (_size != 0) {
            // `_end` points one past the last element, so it is stepped back, with wrapping,
            // before the read.
            if (--_end < 0) {
                _end = _capacity - 1;
            }

            Object i = _buffer[_end];

            _buffer[_end] = null;

            --_size;

            return i;
        }

        throw new java.util.NoSuchElementException();
    }

    public boolean addAll(Collection c) {
        // Each `addLast` call also bumps `modCount`, so one `addAll` raises it once plus once per
        // element.
        modCount++;

        boolean result = false;

        for (Iterator iter = c.iterator(); iter.hasNext();) {
            addLast(iter.next());
            result = true;
        }

        return result;
    }

    public boolean add(Object i) {
        addLast(i);
        return true;
    }

    /**
     * Returns a copy of this <tt>CircularArrayList</tt> instance.  (The
     * elements themselves are not copied.)
     *
     * @return a clone of this <tt>CircularArrayList</tt> instance.
     */
    public Object clone() {
        try {
            CircularArrayList v = (CircularArrayList)super.clone();
            // The field copy from `super.clone` would share the array, so a new array of the same
            // capacity is filled slot for slot, keeping `_start` and `_end` valid.
            v._buffer = new Object[_capacity];

            System.arraycopy(_buffer, 0, v._buffer, 0, _capacity);

            // The copy starts with its own modification count, independent of this list's history.
            v.modCount = 0;

            return v;
        }
        catch (CloneNotSupportedException ex) {
            // Should never happen.
            throw new Error("Cloneable");
        }
    }

    public Object deepClone(Map alreadyCloned) throws CloneNotSupportedException {
        try {
            CircularArrayList clone = (CircularArrayList) super.clone();

            Object[] cloneElements = new Object[_capacity];

            int size = _size;
            int capacity = _capacity;

            Object[] source = _buffer;

            clone._buffer = cloneElements;
            clone._start = 0;
            // a full buffer wraps its end position back to 0
            clone._end = (_size == _capacity) ? 0 : _size;
            clone.modCount = 0;

            // Walks the ring from `_start`, wrapping `sourcePos` at `capacity`, and writes into
            // slots 0 to `size - 1`, so the clone is stored unwrapped.
            for (int i = 0, sourcePos = _start; i < size; ++i, ++sourcePos) {
                if (sourcePos == capacity) {
                    sourcePos = 0;
                }

                // Each element goes through `StandardUtils.deepClone` with the same
                // `alreadyCloned` map shared across the whole walk.
                cloneElements[i] = StandardUtils.deepClone(source[sourcePos], alreadyCloned);
            }

            return clone;
        }
        catch (CloneNotSupportedException ex) {
            throw ex;
        }
    }

    public void clear() {
        modCount++;

        int size = _size;
        int capacity = _capacity;
        int start = _start;
        int end = _end;

        // Unequal positions mean a partial ring: either one contiguous run, or two runs split at
        // the array's end.
        if (start != end) {
            if (start < end) {
                for (int j = start; j < end; ++j) {
                    _buffer[j] = null;
                }
            }
            else {
                for (int j = 0; j < end; ++j) {
                    _buffer[j] = null;
                }
                for (int j = start; j < capacity; ++j) {
                    _buffer[j] = null;
                }
            }
        }
        else if (size > 0) {
            // buffer full
            for (int j = 0; j < _capacity; ++j) {
                _buffer[j] = null;
            }
        }

        _start = 0;
        _end = 0;
        _size = 0;
    }

    public Object[] toArray() {
        int start = _start;
        int end = _end;

        // The result is sized exactly to `_size`, so the overload below never allocates its own
        // array or writes the trailing null.
        Object[] array = new Object[_size];

        toArray(array);

        return array;
    }

    public Object[] toArray(Object[] a) {
        int capacity = _capacity;
        int size = _size;
        int start = _start;
        int end = _end;

        Object[] buffer = _buffer;

        // A too-small array is replaced by a new one of the same component type, so callers must
        // use the returned array.
        if (a.length < size) {
            // Make a new array of a's runtime type, but my contents:
            a = (Object[])java.lang.reflect.Array.
                newInstance(a.getClass().getComponentType(), size);
        }

        if (start == end) {
            // buffer empty or full
            if (size > 0) {
                // buffer is full
                System.arraycopy(buffer, start, a, 0, capacity - start);
                // In the full case `end` equals `start`, so this copies the wrapped part from slot
                // 0 up to the start.
                System.arraycopy(buffer, 0, a, capacity - start, end);
            }
        }
        else if (start < end) {
            System.arraycopy(buffer, start, a, 0, size);
        }
        else {
            System.arraycopy(buffer, start, a, 0, capacity - start);
            System.arraycopy(buffer, 0, a, capacity - start, end);
        }


        if (a.length > size) {
            // Following the `List.toArray` convention, the slot right after the last element is
            // set to null when the array has room.
            a[size] = null;
        }

        return a;
    }

    //---------------------------------------
    //
    //---------------------------------------

    protected final
    int wrapIndex(int index) {
        int size = _size;

        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException();
        }

        int start = _start;
        int end = _end;

        // Maps the logical index onto the ring; for example, capacity 4, `_start` 3 and index 1
        // give (3 + 1) % 4 = slot 0.
        index = (start + index) % _capacity;

        // The physical slot is then checked against the occupied region, with the same three cases
        // (equal, ordered, wrapped) used by `clear` and `toArray`.
        if (start == end) {
            // buffer is empty or full
            if (size == 0) {
                // empty, so all indices are illegal
                throw new IndexOutOfBoundsException();
            }
        }
        else if (start < end) {
            // [start--->end]
            if (index >= end || index < start) {
                throw new IndexOutOfBoundsException();
            }
        }
        else {
            // [--end    start--->]
            //
            // illegal is (i >= end && i < start)
            if (index >= end && index < start) {
                throw new IndexOutOfBoundsException();
            }
        }

        return index;
    }

    /**
     * Resize the array to the needed capacity.
     *
     * @param extraPlace positive int to indicate that we have to insert a new element
     *                   negative int to indicate that will delete an element
     */
    protected
    void canonicalize(int extraPlace) {
        int size = _size;
        int newSize = size + extraPlace;

        // modCount is incremented by the caller

        int capacity = _capacity;
        int newCapacity = capacity;

        // Growth happens only when inserting into a full buffer; capacity 3 becomes 3 * 2 + 1 = 7,
        // while removals keep the capacity.
        if (size == capacity && extraPlace > 0) {
            newCapacity *= GROWTH_FACTOR;
            newCapacity += extraPlace;
        }

        Object[] copyBuffer = new Object[newCapacity];

        // Copies the elements in logical order to slots 0 and up of the new array, which unwraps
        // the ring.
        toArray(copyBuffer);

        _start = 0;
        _size = newSize;
        _end = newSize;

        // An `_end` equal to the new capacity, as for a full buffer, wraps to 0; a negative one,
        // from removing on an empty list, is clamped to 0.
        if (_end == newCapacity || _end < 0) {
            _end = 0;
        }

        _capacity = newCapacity;
        _buffer = copyBuffer;
    }
}
