package com.brinorix.games2.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;

import androidx.activity.result.ActivityResultLauncher;

import java.util.ArrayList;
import java.util.List;

public class UpiPaymentManager {
    private String googlePayPackageName = "com.google.android.apps.nbu.paisa.user";
    private String phonePePackageName = "com.phonepe.app";
    private String paytmPackageName = "net.one97.paytm";
    private Context context;

    public UpiPaymentManager(Context context) {
        this.context = context;
    }

    public void openUPIpaymentGateways(String upiId, String name, String amount, String transactionNote, ActivityResultLauncher<Intent> activityResultLauncher, PaymentCallback paymentCallback) {
        // Current milliseconds as text; two payments started in the same millisecond share a
        // reference.
        String transactionRefId = "" + System.currentTimeMillis();

        // appendQueryParameter percent-encodes each value; amount passes through exactly as given,
        // so callers must format it.
        Uri uri = Uri.parse("upi://pay").buildUpon()
                .appendQueryParameter("pa", upiId)
                .appendQueryParameter("pn", name)
                .appendQueryParameter("mc", "")
                .appendQueryParameter("tr", transactionRefId)
                .appendQueryParameter("tn", transactionNote)
                .appendQueryParameter("am", amount)
                .appendQueryParameter("cu", "INR")
                .build();

        PackageManager packageManager = context.getPackageManager();
        Intent googlePayIntent = packageManager.getLaunchIntentForPackage(googlePayPackageName);
        Intent phonePeIntent = packageManager.getLaunchIntentForPackage(phonePePackageName);
        Intent paytmIntent = packageManager.getLaunchIntentForPackage(paytmPackageName);

        List<Intent> intentList = new ArrayList<>();

        // The launch intent only proves the app exists; a fresh VIEW intent carries the link.
        if (googlePayIntent != null) {
            Intent gpayUpiIntent = new Intent(Intent.ACTION_VIEW);
            gpayUpiIntent.setData(uri);
            gpayUpiIntent.setPackage(googlePayPackageName);
            intentList.add(gpayUpiIntent);
        }

        if (phonePeIntent != null) {
            Intent phonepeUpiIntent = new Intent(Intent.ACTION_VIEW);
            phonepeUpiIntent.setData(uri);
            phonepeUpiIntent.setPackage(phonePePackageName);
            intentList.add(phonepeUpiIntent);
        }

        if (paytmIntent != null) {
            Intent paytmUpiIntent = new Intent(Intent.ACTION_VIEW);
            paytmUpiIntent.setData(uri);
            paytmUpiIntent.setPackage(paytmPackageName);
            intentList.add(paytmUpiIntent);
        }

        if (!intentList.isEmpty()) {
            // The first present app in check order becomes the chooser target, and the full list,
            // that app included, goes into EXTRA_INITIAL_INTENTS.
            Intent chooserIntent = Intent.createChooser(intentList.get(0), "Pay with");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[0]));
            activityResultLauncher.launch(chooserIntent);
        } else {
            paymentCallback.onPaymentFailure("Neither Google Pay, PhonePe, nor Paytm is installed.");
        }
    }
}
