/*
 * A MidletService subclass that adds nothing. VODActivity's service intent targets it.
 */
package com.pv.android.verizon.avod;

import unnamed.MidletService;

public class VerizonVODService extends MidletService {
	
}
