/*
 * Starts a separate activity when the transition is applied, and builds a targeting string from
 * its attributes. getTargeting joins every attribute value with commas in the map's iteration
 * order, so values a and b give "a,b". It returns null when there are no attributes.
 */
package unnamed;

import android.content.Intent;

import com.altarel.android.app.ad.RhythmNewMediaAdActivity;

import java.util.Iterator;
import java.util.Map;

public final class RhythmNewMediaAd extends Transition {

	public RhythmNewMediaAd(String elementName) {
		super(elementName);
	}

	@Override
	public void apply() {
		super.apply();

		// Start the ad proxy activity
		Intent intent = new Intent(MidletActivity.getCurrent(), RhythmNewMediaAdActivity.class);

		MidletActivity.getCurrent().startActivity(intent);
	}

	public String getTargeting() {
		if (attributes != null) {
			StringBuilder cb = new StringBuilder();
			for (Iterator<Map.Entry<String, String>> i = attributes.entrySet().iterator(); i.hasNext();) {
				Map.Entry<String, String> e = i.next();
				cb.append(e.getValue());
				if (i.hasNext()) {
					cb.append(",");
				}
			}
			return cb.toString();
		}
		return null;
	}
}
