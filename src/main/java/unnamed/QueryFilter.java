package unnamed;

import java.util.Hashtable;

/**
 * Leaf filter that matches the properties of an item against a query.
 *
 */
public final class QueryFilter extends Filter
{
    private boolean acceptsAll;
    private LdapFilter query;
    
    /**
     * Create a query filter object that applies
     * to all properties of an item.
     *
     * @param query the query, or null to accept all
     */
    public QueryFilter(LdapFilter query) {
    	acceptsAll = query == null;
        this.query = query;
    }
    
    public LdapFilter getQuery() {
        return query;
    }
    
    /*
     * Items without properties, and items the query fails on, are accepted
     */
    public boolean matches(Panel item)
    {
        Hashtable properties = item.getProperties();
        if (acceptsAll || properties == null || properties.size() == 0) {
            return true;
        }
        boolean result = true;
        try {
            result = query.matches(properties);              
        } catch (Exception ex) {
        }
        return result;
    }    
    
    public boolean matchesAll()
    {
        return acceptsAll;
    }

}
