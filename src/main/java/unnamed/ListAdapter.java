package unnamed;

/**
 * Wraps an ObjectList as an item source. fromList shares the given list; fromItems builds a new list
 * holding one entry. getEntry and get cast, so entries must be of those types.
 */
public final class ListAdapter implements ItemSource{
	private final ObjectList list;
	private ListAdapter(final ObjectList source){
		list = source;
	}
	private ListAdapter(final StyleSource source){
		list = new ObjectList();
		list.add(source);
	}
	public static ItemSource fromList(final ObjectList source){
		return new ListAdapter(source);
	}
	public static ItemSource fromItems(final StyleSource source){
		return new ListAdapter(source);
	}
	@Override
	public int size(){
		return list.size();
	}
	@Override
	public int indexOf(StyleSource item){
		return list.indexOf(item);
	}
	@Override
	public Icon getEntry(int position){
		return (Icon) list.get(position);
	}
	@Override
	public void set(int position, StyleSource source){
		list.set(position, source);
	}
	@Override
	public StyleSource get(int position) {
		return (StyleSource) list.get(position);
	}
}
