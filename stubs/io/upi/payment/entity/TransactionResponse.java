// Stand-in for the UPI payment library's TransactionResponse (the library behind io.upi.payment,
// which Maven Central does not serve), written from this app's calls: the app reads none of its
// fields, so it holds none.
package io.upi.payment.entity;

public class TransactionResponse {
}
