package unnamed;

import android.content.Context;

import com.rhythmnewmedia.sdk.display.AdView;

/**
 * Extension of AdView with a public constructor.
 */
public class AdView2 extends AdView {

	/**
	 * Public so callers outside AdView's hierarchy can construct one from a Context.
	 */
	public AdView2(Context context) {
		super(context);
	}

}
