/*
 * Holds a space-separated list of proxy rules and decides, by the first rule whose prefix the URL
 * starts with, whether the URL is proxied. An "enable=prefix" rule yields true. Every other rule
 * of at least eight characters is read as a "disable=" rule yielding false, using the text after
 * its first eight characters.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class ProxyRules {

    private String rulesString;
    private ArrayList rules;

    public ProxyRules(String rulesString) {
        this.rulesString = rulesString;
        parseRules(rulesString);
    }

    public synchronized void update(String newRulesString) {
        // Re-parses only when the rule text changed; the swap happens under the same lock that
        // matches uses.
        if (!rulesString.equals(newRulesString)) {
            rules = null;
            parseRules(newRulesString);
            rulesString = newRulesString;
        }
    }

    /**
     * Each space-separated piece becomes one rule, in order. Pieces shorter than eight characters
     * that do not start with "enable=" are later skipped.
     */
    void parseRules(String rulesString) {
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(' ');
        splitter.setString(rulesString);
        rules = new ArrayList();
        Iterator iterator = splitter.iterator();
        while (iterator.hasNext()) {
            rules.add(iterator.next());
        }
    }

    // Without a matching rule, the result is the opposite of the last rule's kind.
    public synchronized boolean matches(String url) {
        boolean isDeny = false;
        Iterator iterator = rules.iterator();
        while (iterator.hasNext()) {
            String rule = (String) iterator.next();
            String prefix;
            boolean result;
            if (rule.startsWith("enable=")) {
                prefix = rule.substring("enable=".length());
                isDeny = true;
                result = true;
            } else if (rule.length() < "disable=".length()) {
                continue;
            } else {
                prefix = rule.substring("disable=".length());
                isDeny = false;
                result = false;
            }
            if (url.startsWith(prefix)) {
                return result;
            }
        }
        return !isDeny;
    }
}
