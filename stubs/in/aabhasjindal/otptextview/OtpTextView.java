// Stand-in for the OTP view library's OtpTextView (in.aabhasjindal:otptextview, which Maven Central
// does not serve), written from this app's calls: a row of boxes showing the digits given to
// setOTP, one box per digit; as many boxes as the layout's android:maxLength, else 4.
package in.aabhasjindal.otptextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OtpTextView extends LinearLayout {

    public OtpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int length = attrs == null ? 4
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4);
        for (int i = 0; i < length; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(24);
            box.setMinWidth((int) (48 * getResources().getDisplayMetrics().density));
            box.setText("-");
            addView(box);
        }
    }

    public void setOTP(String otp) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setText(i < otp.length() ? String.valueOf(otp.charAt(i)) : "-");
        }
    }
}
