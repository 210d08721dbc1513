/*
 * Android entry activity that passes its layout and view ids to MidletActivity. It maps message
 * type codes to string resources, names VerizonVODService as its service and supplies an
 * AndroidPlatform.
 */
package com.pv.android.verizon.avod;

import android.content.Intent;

import unnamed.AndroidPlatform;
import unnamed.MidletActivity;
import unnamed.Platform;

public class VODActivity extends MidletActivity {

	public VODActivity() {
		super(R.layout.main, R.id.midlet, true);
	}
	
	@Override
	public int getMessageResource(int type) {
		int stringId = -1;
		// Type codes 0 to 3 map to the critical error, exit, paste and input method strings. Any
		// other code keeps -1.
		switch (type)
		{
			case 0: stringId = R.string.criticalError; break;
			case 1: stringId = R.string.exit; break;
			case 2: stringId = R.string.paste; break;
			case 3: stringId = R.string.inputMethod; break;
		}
		return stringId;
	}	
	
	@Override
	protected Intent createServiceIntent() {
		return new Intent(this, VerizonVODService.class);
	}
	
	@Override
	public int getManifestResourceId() {
		return R.raw.resources_manifest;
	}
	
	
	@Override
	public Platform createPlatform()
	{
		return new AndroidPlatform();
	}
}
