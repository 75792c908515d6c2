// Stand-in for the UPI payment library's IndiUpi and its Builder (the library behind
// io.upi.payment, which Maven Central does not serve), written from this app's calls. A billing
// stand-in that never reaches a UPI app: after pay() it answers unpaid (onTransactionCancelled)
// to the listener, later, on the main looper. ANSWER is package-private and nothing in the main
// code changes it; only a test in package io.upi.payment may make it answer otherwise.
package io.upi.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

import io.upi.payment.listener.PaymentStatusListener;

public class IndiUpi {

    static Consumer<PaymentStatusListener> ANSWER = PaymentStatusListener::onTransactionCancelled;

    private PaymentStatusListener listener;

    private IndiUpi() {
    }

    // The listener is set after pay() returns, so the answer is posted.
    public void pay(String chooserTitle) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                ANSWER.accept(listener);
            }
        });
    }

    public void setPaymentStatusListener(PaymentStatusListener listener) {
        this.listener = listener;
    }

    // No payment leaves this stand-in, so the payment details are not kept.
    public static class Builder {

        public Builder with(Activity activity) {
            return this;
        }

        public Builder setPayeeVpa(String vpa) {
            return this;
        }

        public Builder setAmount(String amount) {
            return this;
        }

        public Builder setPayeeName(String name) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setTransactionId(String id) {
            return this;
        }

        public Builder setTransactionRefId(String refId) {
            return this;
        }

        public IndiUpi build() {
            return new IndiUpi();
        }
    }
}
