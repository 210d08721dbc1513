/*
 * Checks that LdapFilter.parse turns filter text into an object whose matches method evaluates it
 * against a Hashtable of named values. It also checks that parse refuses malformed text with
 * IllegalArgumentException. Each expression is parsed on its own and used once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Hashtable;
import org.junit.Test;

public class LdapFilterTest {

    @Test
    public void filtersEvaluateAgainstTheirBindings() {
        Hashtable values = new Hashtable();
        values.put("age", Integer.valueOf(30));
        values.put("name", "Alice Smith");
        // 5000000000 is above Integer.MAX_VALUE (2147483647), so the "$big > 4000000000" case
        // compares values beyond 32 bits.
        values.put("big", Long.valueOf(5000000000L));
        String[] truths = {"$age == 30", "$age <= 30", "30 == $age", "$big > 4000000000", "$name CONTAINS[c] 'ICE'",
                "$name ENDSWITH 'Smith'", "$age == 30 OR $name BEGINSWITH 'B'", "NOT $age > 30", "($age >= 30)",
                "'a\\'b' == 'a\\'b'", "TRUEPREDICATE"};
        // "$name ENDSWITH 'smith'" is false because, without [c], the match is case-sensitive
        // against "Smith". The AND case is false because "Alice Smith" does not begin with 'B'.
        String[] falsehoods = {"$age != 30", "$age < 30", "$name ENDSWITH 'smith'", "$age == 30 AND $name BEGINSWITH 'B'",
                "NOT $age == 30", "FALSEPREDICATE"};
        for (String f : truths) {
            // The filter text is the assertion message, so a failure names the expression that
            // failed.
            assertEquals(f, true, LdapFilter.parse(f).matches(values));
        }
        for (String f : falsehoods) {
            assertEquals(f, false, LdapFilter.parse(f).matches(values));
        }
    }

    @Test
    public void malformedFiltersAreRejected() {
        // Covers empty text, a dangling operator, a lone keyword or parenthesis, a missing
        // operand, single "=", a bare word and an unclosed parenthesis.
        for (String f : new String[] {"", "$age == 30 AND", "AND", ")", "$age ==", "$age = 30", "foo", "($age == 30"}) {
            try {
                LdapFilter.parse(f);
                fail(f);
            } catch (IllegalArgumentException expected) {
                // rejected
            }
        }
    }
}
