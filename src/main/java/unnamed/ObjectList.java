package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A growable array of Objects, indexed by a simple int index.
 */
public final class ObjectList
        implements ObjectList2
{
    /**
     * Shared by all users, so it must stay empty.
     */
    public static final ObjectList2 EMPTY = new ObjectList();

    /**
     * Package-visible for ObjectListEnumerator. removeAt, pop and clear keep slots at and beyond
     * count null, so removed objects can be collected.
     */
    Object[] elements;
    private int count = 0;

    /**
     * Constructs an empty list.
     */
    public ObjectList()
    {
        this.elements = MiscUtil.EMPTY_OBJECTS;
    }

    public ObjectList(final int capacity)
    {
        this.elements = 0 == capacity ? MiscUtil.EMPTY_OBJECTS : new Object[capacity];
    }

    /**
     * count comes from size(), and toArray() must return exactly that many elements.
     */
    public ObjectList(final ObjectList2 elements)
    {
        this.elements =
                (this.count = elements.size()) > 0 ?
                        elements.toArray() :
                        MiscUtil.EMPTY_OBJECTS;
    }

    /**
     * @param elements an array of Objects to copy into a list.
     */
    public ObjectList(final Object[] elements)
    {
        this(elements, 0, elements.length);
    }

    /**
     * Copies the given range into a new array, so offset 2 and length 3 take source[2..4]. A
     * length of 0 uses the shared empty array and reads nothing.
     */
    public ObjectList(final Object[] elements, final int offset, final int length)
    {
        if (0 != length)
        {
            this.elements = new Object[length];
            System.arraycopy(elements, offset, this.elements, 0, length);
        }
        else
        {
            this.elements = MiscUtil.EMPTY_OBJECTS;
        }
        this.count = length;
    }

    private void grow(final int newSize)
    {
        final Object[] newElements = new Object[newSize];
        System.arraycopy(this.elements, 0, newElements, 0, this.count);
        this.elements = newElements;
    }

    /**
     * Reallocates to exactly count slots. With count 0 this allocates a new zero-length array
     * rather than reusing the shared one.
     */
    public void trimToSize()
    {
        final int newSize = this.count;
        if (newSize != this.elements.length)
        {
            this.grow(newSize);
        }
    }

    /**
     * Only grows; a minCapacity at or below the current length changes nothing.
     */
    public void ensureCapacity(final int minCapacity)
    {
        if (minCapacity > this.elements.length)
        {
            this.grow(minCapacity);
        }
    }

    public void insert(final int index, final Object obj)
    {
		/* require: 0 <= index <= count
		 * ensure: elements[index] = obj */
        final int count = this.count;
        if (index < 0 || index > count)
        {
            throw new IndexOutOfBoundsException();
        }

        final int testLength = this.elements.length;
        // A full array doubles, starting at 8, before the shift, so the shift always has one free
        // slot.
        if (count == testLength)
        {
            this.grow(0 == testLength ? 8 : testLength << 1);
        }

        final Object[] elements = this.elements;
		/* Move stuff around by one slot to make a place for the new
		 * object. */
        System.arraycopy(elements, index, elements, index + 1, count - index);
        // Inserting x at 1 in [a, b, c] gives [a, x, b, c]; index == count appends.
        elements[index] = obj;
        ++this.count;
    }

    /**
     * Adds an element to the list.
     *
     * @param element the element to add to the list.
     */
    public void add(final Object element)
    {
        final int testLength = this.elements.length;

        if (this.count == testLength)
        {
            this.grow(0 == testLength ? 8 : testLength << 1);
        }
        this.elements[this.count++] = element;
    }

    /**
     * Adds all the elements from an Enumeration to this list.
     * If elements is an ObjectList, you should use
     * {@link #addAll(ObjectList)} directly as it is more efficient.
     *
     * @param elements the elements to add
     * @see #addAll(ObjectList)
     */
    public boolean addAll(final Enumeration elements)
    {
        boolean modified = false;
        while (elements.hasMoreElements())
        {
            this.add(elements.nextElement());
            modified = true;
        }

        return modified;
    }

    /**
     * Adds elements from a fellow ObjectList directly into this one
     * by copying its backing array.
     *
     * @param oil the ObjectList to add elements from
     */
    public boolean addAll(final ObjectList oil)
    {
        return this.addAll(oil.elements, 0, oil.count);
    }

    public boolean addAll(final ObjectList2 collection)
    {
        // ObjectList sources take the array-copy path; other collections are enumerated one
        // element at a time.
        return collection instanceof ObjectList ? this.addAll((ObjectList) collection) : this.addAll(collection.elements());
    }

    /**
     * Adds element from an array directly into this ObjectList.
     *
     * @param objects the Object array to add elements from
     * @see #addAll(ObjectList)
     */
    public boolean addAll(final Object[] objects)
    {
        return this.addAll(objects, 0, objects.length);
    }

    /**
     * Adds element from an array directly into this ObjectList.
     *
     * @param objects the Object array to add elements from
     * @param offset  the position to start reading from the object array
     * @param length  number of elements to read from the object array
     * @see #addAll(ObjectList)
     */
    public boolean addAll(final Object[] objects, final int offset, final int length)
    {
        boolean modified;
        if (0 == length)
        {
            modified = false;
        }
        else
        {
            modified = true;

            final int newCount = this.count + length;
            final int testLength = this.elements.length;

            if (newCount > testLength)
            {
                // Growth at least doubles, or goes to exactly newCount when that is larger. With 8
                // slots and 5 elements, adding 20 grows to 25, while adding 4 grows to 16.
                final int nextLength = testLength << 1;
                this.grow(newCount > nextLength ? newCount : nextLength);
            }

            System.arraycopy(objects, offset, this.elements, this.count, length);
            this.count = newCount;
        }

        return modified;
    }

    /**
     * Gets most recently added element.
     *
     * @return most recently added element, or null if list is empty.
     */
    public Object lastOrNull()
    {
        return 0 >= this.count ? null : this.elements[this.count - 1];
    }

    /**
     * Gets an element from the list with a particular index.
     *
     * @param index the index to look for the element.
     * @return the element at that index.
     * @throws IndexOutOfBoundsException if index out-of-bounds
     */
    @Override
    public Object get(final int index)
    {
        // Only the upper bound is checked. A negative index raises ArrayIndexOutOfBoundsException
        // instead.
        if (index >= this.count)
        {
            throw new IndexOutOfBoundsException();
        }

        return this.elements[index];
    }

    /**
     * Sets a single element, overwriting the previous value at that index.
     *
     * @param index
     * @param element
     * @return old value previously held at this index
     */
    public Object set(final int index, final Object element)
    {
        // Goes through get(), so index == count is rejected and set() cannot append.
        final Object old = this.get(index);
        this.elements[index] = element;

        return old;
    }

    public void push(final Object element)
    {
        this.add(element);
    }

    /**
     * Copies contents of this ObjectList to the specified
     * Object[] array.
     *
     * @throws ArrayIndexOutOfBoundsException if array is too small for elements.
     */
    @Override
    public void copyInto(final Object[] array)
    {
        System.arraycopy(this.elements, 0, array, 0, this.count);
    }

    /**
     * Looks for an element object and returns index.
     *
     * @param obj the object to look for.
     * @return index of element, or -1 if not found.
     */
    @Override
    public int indexOf(final Object obj)
    {
        int i = 0;
        final int count = this.count;
        final Object[] array = this.elements;

        // A null search matches with ==; any other value calls equals() on the searched object,
        // not on the elements.
        if (obj != null)
        {
            for (; i < count; ++i)
            {
                if (obj.equals(array[i]))
                {
                    return i;
					/* note that this method uses object.equals() instead
					 * of '=='. */
                }
            }
        }
        else
        {
            for (; i < count; ++i)
            {
                if (null == array[i])
                {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Gets the first element.
     *
     * @return the element at index 0.
     * @throws NoSuchElementException if list is empty.
     */
    @Override
    public Object peek()
    {
        if (0 == this.count)
        {
            throw new NoSuchElementException();
        }

        return this.elements[0];
    }

    /**
     * Shifts later elements left and nulls the freed last slot, so removing index 1 of [a, b, c]
     * gives [a, c].
     */
    public Object removeAt(final int index)
    {
        final Object obj = this.get(index);
        final Object[] array = this.elements;

        final int newEnd = --this.count;
        System.arraycopy(array, index + 1, array, index, newEnd - index);
        array[newEnd] = null;

        return obj;
    }

    /**
     * Looks for the first element that is the identical object
     * (compared with '==').
     *
     * @param obj the object to look for.
     * @return index of object, or -1 if not found.
     */
    @Override
    public int lastIndexOf(final Object obj)
    {
        final int count = this.count;
        final Object[] array = this.elements;

        for (int i = 0; i < count; ++i)
        {
            if (obj == array[i])
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns most recently added element in the list.
     *
     * @throws NoSuchElementException if this list is empty.
     */
    public Object peekLast()
    {
        if (0 >= this.count)
        {
            throw new NoSuchElementException();
        }

        return this.elements[this.count - 1];
    }

    public Object pop()
    {
        if (0 == this.count)
        {
            throw new NoSuchElementException();
        }

        final Object[] array = this.elements;
        final Object retVal = array[--this.count]; // dec before index lookup
        array[this.count] = null; // release the vacated slot
        return retVal;
    }

    @Override
    public boolean contains(final Object value)
    {
        return this.indexOf(value) >= 0;
    }

    /**
     * Determines equality for this ObjectList, meaning that its
     * elements are equal to the elements of the comparand.
     *
     * @param obj the comparand
     * @return true if this collection has same size and equal elements as comparand.
     */
    @Override
    public boolean equals(final Object obj)
    {
        boolean result = false;

        if (obj instanceof ObjectList)
        {
            final ObjectList avl = (ObjectList) obj;
            final int count = this.count;

            if (count == avl.count)
            {
                result = true;

                final Object[] array = this.elements;
                final Object[] otherArray = avl.elements;
                for (int i = 0; i < count; ++i)
                {
                    final Object obj1 = array[i];
                    final Object obj2 = otherArray[i];

                    if (!(null == obj1 ? null == obj2 : obj1.equals(obj2)))
                    {
                        result = false;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Nulls every live slot so the references are released, while keeping the array for reuse.
     */
    public void clear()
    {
        final Object[] array = this.elements;
        for (int i = this.count - 1; i >= 0; --i)
        {
            array[i] = null;
        }
        this.count = 0;
		/* Don't release old backing array; reuse it if elements
		 * are added back in after calling clear(). */
    }

    public boolean containsIdentity(final Object obj)
    {
        return this.lastIndexOf(obj) >= 0;
    }

    /**
     * Uses equals() and removes only the first match.
     */
    public boolean remove(final Object obj)
    {
        boolean result;
        final int i = this.indexOf(obj);
        if (i == -1)
        {
            result = false;
        }
        else
        {
            this.removeAt(i);
            result = true;
        }
        return result;
    }

    @Override
    public Object[] toArray()
    {
        final Object[] array = new Object[this.count];
        this.copyInto(array);
        return array;
    }

    /**
     * The copy has its own array but holds the same element objects.
     */
    public ObjectList copy()
    {
        return new ObjectList(this);
    }

    /**
     * Uses == and removes only the first identical occurrence, since lastIndexOf scans from the
     * front.
     */
    public boolean removeIdentity(final Object obj)
    {
        boolean result;
        final int i = this.lastIndexOf(obj);
        if (i == -1)
        {
            result = false;
        }
        else
        {
            this.removeAt(i);
            result = true;
        }
        return result;
    }

    Object[] backingArray()
    {
        return this.elements;
    }

    /**
     * Determines if there are any elements in this list.
     *
     * @return true if empty
     */
    @Override
    public boolean isEmpty()
    {
        return 0 == this.count;
    }

    /**
     * Returns the number of elements in this list.
     */
    @Override
    public int size()
    {
        return this.count;
    }

    /**
     * Gets an enumeration of elements.
     *
     * @return enumeration of elements
     */
    @Override
    public Enumeration elements()
    {
        return new ObjectListEnumerator(this);
    }

    @Override
    public int hashCode()
    {
        return MiscUtil.hashCodeOf(this.elements, this.count);
    }
}
