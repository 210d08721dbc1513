/*
 * Growable list of ints that doubles as a stack: add and push append at the end, pop and peek work
 * on the last element, and first and get read by index. Elements occupy the first size slots of a
 * backing array, which doubles when full and is kept across clear. IntListIterator reads that
 * array directly.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class IntList
        implements IntCollection
{
    /**
     * Backing array; only indices below size hold elements, and later slots may hold stale values.
     * It is package-visible so IntListIterator can read it.
     */
    int[] elements;
    private int size = 0;

    public IntList()
    {
        this.elements = MiscUtil.EMPTY_INTS;
    }

    public IntList(final int capacity)
    {
        // A capacity of 0 uses MiscUtil.EMPTY_INTS instead of allocating, and the first add then
        // replaces it.
        this.elements = 0 == capacity ? MiscUtil.EMPTY_INTS : new int[capacity];
    }

    /**
     * size is taken from size() and must equal toArray()'s length, because add() writes at
     * index size.
     */
    public IntList(final IntCollection elements)
    {
        this.elements =
                (this.size = elements.size()) > 0 ?
                        elements.toArray() :
                        MiscUtil.EMPTY_INTS;
    }

    /**
     * Copies the first size elements into a new array of length newSize; newSize must be at least
     * size.
     */
    private void grow(final int newSize)
    {
        final int[] newElements = new int[newSize];
        System.arraycopy(this.elements, 0, newElements, 0, this.size);
        this.elements = newElements;
    }

    public int first()
    {
        if (0 == this.size)
        {
            throw new NoSuchElementException();
        }
        return this.elements[0];
    }

    public void add(final int value)
    {
        final int testLength = this.elements.length;

        if (this.size == testLength)
        {
            // Capacity goes from 0 to 8 and then doubles; for example, adding a ninth element to a
            // full 8-slot array grows it to 16.
            this.grow(0 == testLength ? 8 : testLength << 1);
        }

        this.elements[this.size++] = value;
    }

    /**
     * Copies contents of this IntCollection to the specified
     * int[] array.
     *
     * @throws ArrayIndexOutOfBoundsException if array dimension is too small.
     */
    public void copyTo(final int[] array)
    {
        System.arraycopy(this.elements, 0, array, 0, this.size);
    }

    /**
     * Consumes the enumeration to its end and returns true if at least one element was read.
     */
    public boolean addAll(final IntEnumeration elements)
    {
        boolean modified = false;
        while (elements.hasMoreElements())
        {
            this.add(elements.nextInt());
            modified = true;
        }

        return modified;
    }

    /**
     * Gets most recently added element.
     *
     * @return most recently added element.
     * @throws NoSuchElementException if list is empty.
     */
    @Override
    public int peek()
    {
        final int last = this.size;
        if (0 >= last)
        {
            throw new NoSuchElementException();
        }

        return this.elements[last - 1];
    }

    public void push(final int value)
    {
        this.add(value);
    }

    public int pop()
    {
        if (0 == this.size)
        {
            throw new NoSuchElementException();
        }

        // The popped slot is not cleared; it simply falls outside size.
        return this.elements[--this.size];
    }

    @Override
    public int get(final int index)
    {
        // Only the upper bound is checked; a negative index fails with
        // ArrayIndexOutOfBoundsException from the array access.
        if (index >= this.size)
        {
            throw new IndexOutOfBoundsException();
        }

        return this.elements[index];
    }

    public void clear()
    {
        this.size = 0;
		/* Don't release old backing array; reuse it if elements
		 * are added back in after calling clear(). */
    }

    @Override
    public int[] toArray()
    {
        final int[] elements = new int[this.size];
        this.copyTo(elements);
        return elements;
    }

    @Override
    public boolean equals(final Object obj)
    {
        boolean result = false;

        if (obj instanceof IntList)
        {
            final int size = this.size;
            final IntList avl = (IntList) obj;

            if (size == avl.size)
            {
                result = true;

                final int[] elements1 = this.elements;
                final int[] elements2 = avl.elements;
                for (int i = 0; i < size; ++i)
                {
                    if (elements1[i] != elements2[i])
                    {
                        result = false;
                        break;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public boolean isEmpty()
    {
        return 0 == this.size;
    }

    @Override
    public int size()
    {
        return this.size;
    }

    @Override
    public int hashCode()
    {
        // Uses a multiplier of 31 over the live elements: [1, 2] gives 31*(31*1+1)+2 = 994, and an
        // empty list gives 1.
        final int size = this.size;
        int result = 1;
        final int[] array = this.elements;
        for (int i = 0; i < size; ++i)
        {
            result = 31 * result + array[i];
        }
        return result;
    }

    public IntEnumeration iterator()
    {
        return new IntListIterator(this);
    }

    /**
     * Returns the live backing array, which may be longer than size; writes through it change this
     * list.
     */
    int[] backingArray()
    {
        return this.elements;
    }
}
