/*
 * Reports a payment outcome: success without data, or failure with a message.
 */
package com.brinorix.games2.utils;

public interface PaymentCallback {
    void onPaymentSuccess();

    void onPaymentFailure(String errorMessage);
}
