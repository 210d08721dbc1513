/*
 * Forward cursor over an IntList that reads the list's backing array and size on each call, so it
 * sees elements appended during iteration; reset restarts it from the first element.
 */
package unnamed;

import java.util.NoSuchElementException;

final class IntListIterator
        extends IntEnumeration
{
    final IntList list;
    private int position = 0;
    private boolean consumed = false;

    IntListIterator(final IntList list)
    {
        this.list = list;
    }

    @Override
    public int nextInt()
    {
        if (this.position >= this.list.size())
            throw new NoSuchElementException();

        this.consumed = true;

        return this.list.elements[this.position++];
    }

    @Override
    public void reset()
    {
        this.position = 0;
        this.consumed = false;
    }

    @Override
    public boolean hasMoreElements()
    {
        return this.position < this.list.size();
    }
}
