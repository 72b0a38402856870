/*
 * Stand-in for the adcrops ad SDK (net.adcrops.sdk), written for this project from its callers.
 * It is not the maker's code.
 */
package net.adcrops.sdk.listener;

/**
 * Outcome of an ad list request.
 */
public interface AdcXMLRequestListener {

	void onAdcXMLRequestSucceful();

	void onAdcXMLRequestTimeout(Exception e);

	void onAdcXMLRequestError(Exception e);
}
