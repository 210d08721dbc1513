package unnamed;

/** Single-method lookup interface for resource-name resolution. */
public interface ResourceResolver {
   /**
    * Resolves one resource name to its style item.
    */
   StyleItem resolve(String name);
}
