package unnamed;

/**
 * Leaf filter that matches the title of interactive items against a text.
 * Other items are always accepted.
 *
 */
public final class TextFilter extends Filter
{
    private String text;
    
    /**
     * Create a filter with a text to match
     *
     * @param text Text to match, an empty text accepts all
     */
    public TextFilter(String text)
    {
        this.text = text;
    }

    public boolean matches(Panel item)
    {
    	boolean result = true;
    	
    	if (item instanceof BaseWidget) {
    		if (text.length() == 0) {
    			result = true;
    		}
    		else {
    			// filter only on title
	    		BaseWidget interactive = (BaseWidget)item;
	    		result = interactive.matchKey(text, 1);
    		}
    	}
    
        return result;
    }    

    public boolean matchesAll()
    {
    	return false;
    }

}
