package unnamed;

/**
 * Equivalence filter based on whether the first character of a string
 * is a digit or a letter and if a letter, what letter it starts with. The filter
 * accepts characters selected through a mask.
 *
 */
public final class OptionFilter extends Filter
{   
    /**
     * Bit mask setting to accept any
     */
    public static int ALL_MASK = 0xFFFFFFFF;

    private boolean acceptsAll;
    private int mask;
    private String key;
    
    /**
     * Create an equivalence filter for a string value with a given bit mask setting
     *
     * @param mask Bit mask indicating which characters are accepted by the filter
     * @param key Property whose value is filtered
     */
    public OptionFilter(int mask, String key)
    {
    	acceptsAll = mask == ALL_MASK;
        this.mask = mask;
        this.key = key;
    }
    
    /**
     * Getter for bit mask settings
     * 
     * @return  Bit mask settings as an integer
     */
    public int getMask() {
        return mask;
    }

    /**
     * Perform equivalence filtering based on character matching.
     * The filter compares the first character of a property value with a bit-mask setting.
     * Bit 0 stands for digits, bits 1 to 26 for the letters a to z.
     *
     * The filter ignores leading articles 'a', 'an', and 'the' of the value.
     * However, the value is not trimmed so that leading white space may cause the filter
     * to compute the wrong mask.
     */
    public boolean matches(Panel widget)
    {
        Object obj = widget.getProperty(key);
        
        if (acceptsAll || obj == null || !(obj instanceof String)) {
            return true;
        }
        String value = ((String)obj).toLowerCase();
        int bit;

		if (value.startsWith("a ")) {
			value = value.substring(2);
		} else if (value.startsWith("the ")) {
			value = value.substring(4);
		} else if (value.startsWith("an ")) {
			value = value.substring(3);
		}
        
		if (value.length() <= 0) {
			return true;
		}

        char firstChar = value.charAt(0);
        bit = 0;
        if (firstChar >= '0' && firstChar <= '9') {
        	bit = 1;
		}
		else {
			if (firstChar >= 'a' && firstChar <= 'z') {
				firstChar -= 'a' - 1;
				bit = 0x1 << firstChar;
			}
		}

        return (mask & bit) != 0;
    }
    
    /**
     * In this case, it determines if the filter tests for a 'no op' or not
     */
    public boolean matchesAll()
    {
        return acceptsAll;
    }

	public String getKey() {
		return key;
	}
}
