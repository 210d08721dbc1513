/*
 * Holds one filter test: two Value operands, an operator code and flags. bind must run before
 * evaluate: it returns a new Comparison in which every operand of kind 1 is replaced by a Variant
 * built from the value looked up by name in a Hashtable. evaluate then casts both operands to
 * Variant and reads their type codes. Operands of the same type go straight to the matching
 * compare method. Mixed types are first converted to a common type, where string wins over float,
 * float over long and long over integer.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Compares two {@link Value}s
 */
public final class Comparison extends LdapFilter {
    /** Left operand */
    private Value left;

    /** Right operand */
    private Value right;

    /** Comparison operator */
    private short operator;

    /** Comparison flags */
    private short flags;

    /**
     * Flag: the substring operators (contains, starts with, ends with)
     * compare strings without case sensitivity
     */
    private static final short IGNORE_CASE   = 0x01;

    /** Operators */
    private static final short EQUAL         = 0x00;
    private static final short NOT_EQUAL     = 0x01;
    private static final short LESS_THAN     = 0x02;
    private static final short LESS_OR_EQUAL = 0x03;
    private static final short MORE_THAN     = 0x04;
    private static final short MORE_OR_EQUAL = 0x05;
    /**
     * CONTAINS, STARTS_WITH and ENDS_WITH are handled only by compareStrings; every other compare
     * method falls to its default branch and returns false for them.
     */
    private static final short CONTAINS      = 0x06;
    private static final short STARTS_WITH   = 0x07;
    private static final short ENDS_WITH     = 0x08;


    /**
     * Constructs a new comparison object
     *
     * @param left left side
     * @param right right side
     * @param operator the operator on which to evaluate this comparison
     * @param flags comparison flags
     */
    public Comparison(Value left, Value right, int operator, int flags) {
        this.left = left;
        this.right = right;

        // Both values are narrowed to short, so only the low 16 bits of each argument are kept.
        this.operator = (short) operator;
        this.flags = (short) flags;
    }

    /**
     * Returns the value of the operand identified by {@code operand}
     * in the context specified by {@code b}
     *
     * @param operand (StringValue) operand name
     * @param b context
     * @return the value of the specified operand, or {@code null} if
     *         none was found
     */
    private Value resolveOperand(Value operand, Hashtable b) {
        // A kind-1 operand must be a StringValue, or this cast fails; its string is the key into
        // the bindings.
        Object value = b.get(((StringValue) operand).getValue());

        if (value != null) {
            // The raw bound object is wrapped so that evaluate can ask for its type code and
            // convert it.
            return new Variant(value);
        }

        return null;
    }

    private boolean compareBooleans(Boolean l, Boolean r) {
        boolean left = l.booleanValue();
        boolean right = r.booleanValue();

        boolean b;

        // Booleans have no order, so only EQUAL and NOT_EQUAL can be true; LESS_THAN and the other
        // ordering operators give false.
        switch (operator) {
            case EQUAL:
                b = left == right;

                break;
            case NOT_EQUAL:
                b = left != right;

                break;
            default:
                b = false;
        }

        return b;
    }

    private boolean compareFloats(Float l, Float r) {
        float left = l.floatValue();
        float right = r.floatValue();

        boolean b;

        // These are Java float comparisons: if either side is NaN, EQUAL and every ordering
        // operator give false and NOT_EQUAL gives true.
        switch (operator) {
            case EQUAL:
                b = left == right;
                break;
            case NOT_EQUAL:
                b = left != right;
                break;
            case LESS_THAN:
                b = left < right;
                break;
            case LESS_OR_EQUAL:
                b = left <= right;
                break;
            case MORE_THAN:
                b = left > right;
                break;
            case MORE_OR_EQUAL:
                b = left >= right;
                break;
            default:
                b = false;
        }

        return b;
    }

    private boolean compareIntegers(Integer l, Integer r) {
        int left  = l.intValue();
        int right = r.intValue();

        boolean b;

        // The values are compared directly rather than by subtraction, so extreme values such as
        // Integer.MIN_VALUE against 1 cannot overflow.
        switch (operator) {
            case EQUAL:
                b = left == right;
                break;
            case NOT_EQUAL:
                b = left != right;
                break;
            case LESS_THAN:
                b = left < right;
                break;
            case LESS_OR_EQUAL:
                b = left <= right;
                break;
            case MORE_THAN:
                b = left > right;
                break;
            case MORE_OR_EQUAL:
                b = left >= right;
                break;
            default:
                b = false;
        }

        return b;
    }

    private boolean compareLongs(Long l, Long r) {
        long left  = l.longValue();
        long right = r.longValue();

        boolean b;

        switch (operator) {
            case EQUAL:
                b = left == right;
                break;
            case NOT_EQUAL:
                b = left != right;
                break;
            case LESS_THAN:
                b = left < right;
                break;
            case LESS_OR_EQUAL:
                b = left <= right;
                break;
            case MORE_THAN:
                b = left > right;
                break;
            case MORE_OR_EQUAL:
                b = left >= right;
                break;
            default:
                b = false;
        }

        return b;
    }

    private boolean compareStrings(String left, String right) {
        boolean b;

        switch (operator) {
            case EQUAL:
                b = left.equals(right);
                break;
            case NOT_EQUAL:
                b = !left.equals(right);
                break;
            case LESS_THAN:
                // compareTo orders by UTF-16 code units and is case-sensitive even when
                // IGNORE_CASE is set, so "Zeta" sorts before "alpha" because 'Z' (90) is below 'a'
                // (97).
                b = left.compareTo(right) < 0;
                break;
            case LESS_OR_EQUAL:
                b = left.compareTo(right) <= 0;
                break;
            case MORE_THAN:
                b = left.compareTo(right) > 0;
                break;
            case MORE_OR_EQUAL:
                b = left.compareTo(right) >= 0;
                break;
            case CONTAINS: {
                String l;
                String r;

                // Both sides are lowercased with the default locale. For example, "Hello World"
                // CONTAINS "WORLD" is true only when the IGNORE_CASE flag is set.
                if ((flags & IGNORE_CASE) != 0) {
                    l = left.toLowerCase();
                    r = right.toLowerCase();
                } else {
                    l = left;
                    r = right;
                }

                // An empty right operand gives index 0 here, and startsWith and endsWith also
                // return true for it, so all three substring operators match an empty string.
                b = l.indexOf(r) != -1;
                break;
            }
            case STARTS_WITH: {
                String l;
                String r;

                if ((flags & IGNORE_CASE) != 0) {
                    l = left.toLowerCase();
                    r = right.toLowerCase();
                } else {
                    l = left;
                    r = right;
                }

                b = l.startsWith(r);
                break;
            }
            case ENDS_WITH: {
                String l;
                String r;

                if ((flags & IGNORE_CASE) != 0) {
                    l = left.toLowerCase();
                    r = right.toLowerCase();
                } else {
                    l = left;
                    r = right;
                }

                b = l.endsWith(r);
                break;
            }
            default:
                b = false;
        }

        return b;
    }

    /**
     * Binds operands to values found in hashtable
     *
     * @param bindings names and values to bind to operands
     */
    @Override
    public LdapFilter bind(Hashtable bindings) {
        // Only kind-1 operands are replaced. Any other operand object is passed to the new
        // Comparison as it is, and this instance is never modified.
        Value l = this.left;
        Value r = this.right;

        // Kind 1 marks a named operand that is looked up in the bindings

        if (l.getKind() == 1) {
            l = resolveOperand(l, bindings);
        }

        if (r.getKind() == 1) {
            r = resolveOperand(r, bindings);
        }

        // Because a new filter is returned, one unbound Comparison can be bound many times against
        // different Hashtables.
        return new Comparison(l, r, this.operator, this.flags);
    }

    /**
     * Evaluates expression. Assumes that binding already happened
     */
    @Override
    public boolean evaluate() {
        Variant l = (Variant) this.left;
        Variant r = (Variant) this.right;

        boolean b;

        // Both casts above need bound operands; an unbound kind-1 operand that is not a Variant
        // makes the cast fail.
        int lType = l.getType();
        int rType = r.getType();

        // Value types: 0 string, 1 long, 2 integer, 3 boolean, 4 float

        if (lType == rType) {
            Object lval = l.getValue();
            Object rval = r.getValue();

            switch (lType) {
                case 0:
                    b = compareStrings((String)  lval, (String)  rval);
                    break;
                case 1:
                    b = compareLongs((Long) lval, (Long) rval);
                    break;
                case 2:
                    b = compareIntegers((Integer) lval, (Integer) rval);
                    break;
                case 3:
                    b = compareBooleans((Boolean) lval, (Boolean) rval);
                    break;
                case 4:
                    b = compareFloats((Float) lval, (Float) rval);
                    break;
                default:
                    b = false;
            }
        } else {
            //Compare strings lexicographically, floats numerically, and
            //integers / longs numerically

            if (lType == 0 || rType == 0) {
                // If either side is a string, both are converted to strings and compared with
                // compareStrings. The result then follows string order, and the substring
                // operators also apply.
                String lval = (String) l.convertTo(0);
                String rval = (String) r.convertTo(0);

                b = compareStrings(lval, rval);
            } else if (lType == 4 || rType == 4) {
                // A float on either side, with no string, makes both sides floats; for example,
                // integer 3 against float 2.5 becomes 3.0 > 2.5.
                Float lval = (Float) l.convertTo(4);
                Float rval = (Float) r.convertTo(4);

                b = compareFloats(lval, rval);
            } else if (lType == 1 || rType == 1) {
                // A long on either side, with no string or float, widens both sides to long; for
                // example, integer 7 against long 7 compares as 7L == 7L.
                Long lval = (Long) l.convertTo(1);
                Long rval = (Long) r.convertTo(1);

                b = compareLongs(lval, rval);
            } else {
                //Assuming integer

                Integer lval = (Integer) l.convertTo(2);
                // This is the case of two different types where neither is 0, 1 or 4, for example
                // integer (2) against boolean (3). Both sides are converted to integer.
                Integer rval = (Integer) r.convertTo(2);

                b = compareIntegers(lval, rval);
            }
        }

        return b;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof Comparison)) {
            return false;
        }

        Comparison other = (Comparison) obj;

        // The same four fields feed hashCode, so equal comparisons always produce equal hash
        // codes.
        return (other.operator == this.operator &&
                other.flags == this.flags &&
                other.left.equals(this.left) &&
                other.right.equals(this.right));
    }

    @Override
    public int hashCode() {
        // Shifts bind tighter than |, so the bits are OR-ed together and can overlap, which allows
        // collisions. Example: left hash 1, right hash 2, operator 6 and flags 1 give 1 | 512 |
        // 6144 | 1 = 6657.
        return this.left.hashCode() |
               this.right.hashCode() << 8 |
               this.operator << 10 |
               this.flags;
    }
}
