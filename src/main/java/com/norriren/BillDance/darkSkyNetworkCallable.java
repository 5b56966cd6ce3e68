/*
 * The callback that Weather implements; its darkSkyComplete builds the whole screen.
 */
package com.norriren.BillDance;

interface darkSkyNetworkCallable {
	
	public void darkSkyComplete();

}
