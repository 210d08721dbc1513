package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Walks a live ObjectList by index with no modification check. Elements appended during the walk
 * are returned, and a removal shifts later elements so one may be skipped.
 */
final class ObjectListEnumerator
        implements Enumeration
{
    final ObjectList list;
    private int index;

    ObjectListEnumerator(final ObjectList list)
    {
        this.list = list;
        this.index = 0;
    }

    /**
     * Determines if there are elements left in this ObjectListEnumerator.
     *
     * @return <code>true</code> if {@link #nextElement} would return at
     * least one more element, <code>false</code> if not.
     * @see Enumeration#hasMoreElements
     */
    @Override
    public boolean hasMoreElements()
    {
        return this.index < this.list.size();
    }

    /**
     * Returns the next element in this ObjectListEnumerator.
     *
     * @return an element from the backing ObjectList
     * @throws java.util.NoSuchElementException
     *          if {@link #hasMoreElements()} is
     *          <code>false</code>.
     * @see Enumeration#nextElement
     */
    @Override
    public Object nextElement()
    {
        if (this.index >= this.list.size())
        {
            throw new NoSuchElementException();
        }
        // The index is below size() here, so the slot read from the backing array is a live
        // element.
        return this.list.elements[this.index++];
    }
}
