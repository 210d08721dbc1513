/*
 * Keyed resource source: get object by int id, list ids, drop id, close.
 */
package unnamed;

public interface ResourceSource2
{
	Object getObject(int key, boolean firstOnly);

	IntEnumeration getIdSet();

	void removeId(int key);

	void close();
}
