package org.fensalin.dzsms;

import android.Manifest;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: opens the real dzSMS screen, types the properties mobile, message and time into
 * its fields, taps btnSend (tap=send) or btnStartTime (tap=start), keeps the app running for wait
 * seconds and prints what the screen shows. Run with mvn -B -q test -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    private int toastsShown = 0;

    private static void type(dzSMS activity, int id, String property) {
        String value = System.getProperty(property);
        if (value != null) {
            ((EditText) activity.findViewById(id)).setText(value);
        }
    }

    private static void print(dzSMS activity, String name, int id) {
        System.out.println(name + ": " + ((EditText) activity.findViewById(id)).getText());
    }

    private void printNewToast() {
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void run() throws InterruptedException {
        dzSMS activity = Robolectric.buildActivity(dzSMS.class).setup().get();
        // The user answers the app's request for SEND_SMS with Allow.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        type(activity, R.id.mblTxt, "mobile");
        type(activity, R.id.msgTxt, "message");
        type(activity, R.id.timeTxt, "time");
        print(activity, "mblTxt", R.id.mblTxt);
        print(activity, "msgTxt", R.id.msgTxt);
        print(activity, "timeTxt", R.id.timeTxt);

        String tap = System.getProperty("tap", "");
        if (tap.equals("send")) {
            activity.findViewById(R.id.btnSend).performClick();
        } else if (tap.equals("start")) {
            activity.findViewById(R.id.btnStartTime).performClick();
        }
        printNewToast();
        int wait = Integer.parseInt(System.getProperty("wait", "0"));
        for (int i = 0; i < wait; i++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            printNewToast();
        }

        System.out.println("Start enabled: " + activity.findViewById(R.id.btnStartTime).isEnabled());
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        System.out.println("Last text: " + (sent == null ? "none" : sent.getDestinationAddress() + ": " + sent.getText()));
    }
}
