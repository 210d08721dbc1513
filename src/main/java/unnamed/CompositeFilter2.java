package unnamed;

/**
 * Composite filter for aggregating several boolean filters (AND, OR or NOT)
 *
 */
public final class CompositeFilter2 extends Filter
{
       
    private int mode;
    private Filter [] children;

    /**
     * Create a composite filter: mode 0 is AND and mode 1 is OR, both with at least
     * 2 children; mode 2 is NOT with exactly 1 child
     * 
     * @param children
     */
    public CompositeFilter2(int mode, Filter [] children, int numChildren)
    {
    	this.mode = mode;
    	switch (mode) {
    	case 0: // AND
    	case 1: // OR
    		if (numChildren < 2) {
    			throw new IllegalArgumentException();
    		}
    		this.children = new Filter[numChildren];
    		System.arraycopy(children, 0, this.children, 0, numChildren);
    		break;
    	case 2: // NOT
    		if (numChildren != 1) {
    			throw new IllegalArgumentException();
    		}
    		this.children = new Filter[1];
    		this.children[0] = children[0];
    		break;
    	default:
    		throw new IllegalArgumentException();
    	}
    }
    
    public ObjectList2 asList() {
    	ObjectList list = new ObjectList(children);
    	return list;
    }

    /**
     * Match items according to the AND/OR/NOT filter rule
     *
     */
    public boolean matches(Panel item)
    {
    	if (mode == 2) {
    		return !children[0].matches(item);
    	}
    	else if (mode == 0) {
    		
	        for (int j = 0, k = children.length; j < k; j++) {
	            if (!children[j].matches(item)) {
	                return false;
	            }
	        }
	        
	        return true;
    	}
    	else {
            for (int j = 0, k = children.length; j < k; j++) {
                if (children[j].matches(item)) {
                    return true;
                }
            }
            return false;        		
    	}
   }

    /**
     * For this branch, it's not relevant
     */
    public boolean matchesAll()
    {
        return false;       
    }
    
}
