/*
 * Callback contract for payment outcomes; only completion and success receive a
 * TransactionResponse, while submitted, failed and cancelled carry no data.
 */
package io.upi.payment.listener;

import io.upi.payment.entity.TransactionResponse;

public interface PaymentStatusListener {
  void onTransactionCompleted(TransactionResponse response);

  void onTransactionSuccess(TransactionResponse response);

  void onTransactionSubmitted();

  void onTransactionFailed();

  void onTransactionCancelled();
}
