/*
 * Declares one no-argument, no-result method for implementers to run when notified.
 */
package com.brinorix.games2.utils;

public interface MarketListCallback {
    void marketListCallback();
}
