/*
 * Stand-in for the adcrops ad SDK (net.adcrops.sdk), written for this project from its callers.
 * It is not the maker's code.
 */
package net.adcrops.sdk.exception;

/**
 * Setup refused (AdcController.initialize).
 */
public class AdcSecurityException extends Exception {
}
