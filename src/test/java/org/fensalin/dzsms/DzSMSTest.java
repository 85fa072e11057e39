package org.fensalin.dzsms;

import android.Manifest;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.telephony.SmsManager;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DzSMSTest {

    private static String text(dzSMS activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startFillsTheFields() {
        dzSMS activity = Robolectric.buildActivity(dzSMS.class).setup().get();
        assertEquals("5550100100 5550100101 5550100102 5550100103 5550100104", text(activity, R.id.mblTxt));
        assertEquals("20:30", text(activity, R.id.timeTxt));
        // From 15 Nisan to 4 Sivan the message names the coming night's count, else it is empty.
        hc today = new hc();
        today.setDate();
        hc heb = new hc();
        heb.abs2hebrew(today.greg2abs());
        boolean inOmer = (heb.mm == hc.NISAN && heb.dd >= 15) || heb.mm == hc.IYYAR
                || (heb.mm == hc.SIVAN && heb.dd <= 4);
        String message = text(activity, R.id.msgTxt);
        assertTrue(message, inOmer ? message.matches("\\d+(st|nd|rd|th) Day of the Omer") : message.isEmpty());
    }

    @Test
    public void sendTextsEachNumberOrToastsTheFailure() {
        dzSMS activity = Robolectric.buildActivity(dzSMS.class).setup().get();
        ((EditText) activity.findViewById(R.id.mblTxt)).setText("5551230001  5551230002 ");
        ((EditText) activity.findViewById(R.id.msgTxt)).setText("Hello");
        activity.findViewById(R.id.btnSend).performClick();

        assertEquals("SMS Sent Successfully\n1: 5551230001\n2: 5551230002\n", ShadowToast.getTextOfLatestToast());
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5551230002", sent.getDestinationAddress());
        assertEquals("Hello", sent.getText());
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        ((EditText) activity.findViewById(R.id.msgTxt)).setText("");
        activity.findViewById(R.id.btnSend).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().startsWith("SMS Failed to Send, Please try again\n\npos: 6\n"));
    }

    @Test
    public void setOmerNamesTheCountOfTheWindowDay() throws Exception {
        hc today = new hc();
        today.setDate();
        int tdyAbs = today.greg2abs();
        hc heb = new hc();
        heb.abs2hebrew(tdyAbs);
        heb.reset_Omer(heb.yy);
        dzSMS activity = new dzSMS();
        Field omerStr = dzSMS.class.getDeclaredField("omerStr");
        omerStr.setAccessible(true);

        String[] expected = {"1st", "2nd", "3rd", "10th", "49th"};
        int[] day = {1, 2, 3, 10, 49};
        for (int i = 0; i < day.length; i++) {
            // This offset places today on the window's day[i].
            activity.setOmer(tdyAbs - heb.beginOmer - day[i] + 1);
            assertEquals(expected[i] + " Day of the Omer", omerStr.get(activity));
        }
        // One day past the window, or one before it, keeps the previous text.
        activity.setOmer(tdyAbs - heb.beginOmer - 49);
        activity.setOmer(tdyAbs - heb.beginOmer + 1);
        assertEquals("49th Day of the Omer", omerStr.get(activity));
    }
}
