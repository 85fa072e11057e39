/*
 * Drives the dzSMS activity under Robolectric by typing into its EditText fields and clicking its
 * buttons, then checks the results through the shadow toast, SMS manager and permission records.
 * The Omer tests compute the expected state with the hc calendar class from today's date. Tests
 * that depend on the current minute first call nowWithTimeLeftInTheMinute, so the send time they
 * type or pass is still the current minute when the activity checks it. The polling test also
 * reads the private mThread field to confirm that destroying the activity ends the thread.
 */
package org.fensalin.dzsms;

import android.Manifest;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DzSMSTest {

    /**
     * The cast throws if the id names a view that is not an EditText.
     */
    private static String text(dzSMS activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void type(dzSMS activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Now, at least 10 s before the minute ends, so that a send due this minute is still due.
     */
    private static Calendar nowWithTimeLeftInTheMinute() throws InterruptedException {
        // From second 50 onward the 10 s sleep lands in the next minute, for example from 12:00:55
        // to 12:01:05, which leaves at least 50 s.
        if (Calendar.getInstance().get(Calendar.SECOND) >= 50) {
            Thread.sleep(10000);
        }
        return Calendar.getInstance();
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
        // Passing the message as the assertion text makes a failure show what the field held.
        assertTrue(message, inOmer ? message.matches("\\d+(st|nd|rd|th) Day of the Omer") : message.isEmpty());
    }

    @Test
    public void sendTextsEachNumberOrToastsTheFailure() {
        dzSMS activity = Robolectric.buildActivity(dzSMS.class).setup().get();
        // The double space and the trailing space must not add entries, since the toast below
        // lists exactly two numbers.
        type(activity, R.id.mblTxt, "5551230001  5551230002 ");
        type(activity, R.id.msgTxt, "Hello");
        activity.findViewById(R.id.btnSend).performClick();

        // The toast numbers each recipient from 1, in typed order.
        assertEquals("SMS Sent Successfully\n1: 5551230001\n2: 5551230002\n", ShadowToast.getTextOfLatestToast());
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The last text went to the second number, so sending follows the typed order.
        assertEquals("5551230002", sent.getDestinationAddress());
        assertEquals("Hello", sent.getText());
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        type(activity, R.id.msgTxt, "");
        activity.findViewById(R.id.btnSend).performClick();
        // Only the prefix is checked; the rest of the failure toast is not compared.
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().startsWith("SMS Failed to Send, Please try again\n\npos: 6\n"));
    }

    @Test
    public void sendSMSAtSendsAtTheTimeOnceADate() throws Exception {
        dzSMS activity = Robolectric.buildActivity(dzSMS.class).setup().get();
        type(activity, R.id.msgTxt, "Hello");
        Calendar now = nowWithTimeLeftInTheMinute();
        int hr = now.get(Calendar.HOUR_OF_DAY);
        int min = now.get(Calendar.MINUTE);
        int day = now.get(Calendar.DATE);
        // When due, sendSMSAt returns today's date. Passing that date back as the third argument
        // returns the same date without another send, which the single toast on the next lines
        // confirms.
        assertEquals(day, activity.sendSMSAt(hr, min, 0));
        assertEquals(day, activity.sendSMSAt(hr, min, day));
        // A minute that is not due returns 0 and shows no toast.
        assertEquals(0, activity.sendSMSAt(hr, (min + 1) % 60, 0));
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SMS Sent Successfully\n"));
    }

    @Test
    public void startSendsFromThePollingThreadUntilDestroyOrToastsABadTime() throws Exception {
        ActivityController<dzSMS> controller = Robolectric.buildActivity(dzSMS.class).setup();
        dzSMS activity = controller.get();
        type(activity, R.id.msgTxt, "Hello");
        Calendar now = nowWithTimeLeftInTheMinute();
        // The time is typed without zero padding, for example 9:5.
        type(activity, R.id.timeTxt, now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE));
        View start = activity.findViewById(R.id.btnStartTime);
        start.performClick();
        assertFalse(start.isEnabled());
        // Up to 50 rounds of 100 ms give the thread about 5 s; idling the main looper runs the
        // toasts it posted.
        for (int i = 0; i < 50 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().startsWith("SMS Sent Successfully\n"));
        Field field = dzSMS.class.getDeclaredField("mThread");
        field.setAccessible(true);
        Thread polling = (Thread) field.get(activity);
        // Destroying the activity must end the polling thread within the 2 s join below.
        controller.pause().stop().destroy();
        polling.join(2000);
        assertFalse(polling.isAlive());

        dzSMS other = Robolectric.buildActivity(dzSMS.class).setup().get();
        type(other, R.id.timeTxt, "12:ab");
        other.findViewById(R.id.btnStartTime).performClick();
        // An unparsable time shows this toast.
        assertEquals("Time: 0:0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setOmerNamesTheCountOfTheWindowDay() throws Exception {
        hc today = new hc();
        today.setDate();
        int tdyAbs = today.greg2abs();
        hc heb = new hc();
        heb.abs2hebrew(tdyAbs);
        // reset_Omer fills beginOmer for the Hebrew year that contains today.
        heb.reset_Omer(heb.yy);
        // The activity is built without Robolectric, so setOmer runs without a layout and its
        // result is read from the private omerStr field.
        dzSMS activity = new dzSMS();
        Field omerStr = dzSMS.class.getDeclaredField("omerStr");
        omerStr.setAccessible(true);

        String[] expected = {"1st", "2nd", "3rd", "10th", "49th"};
        int[] day = {1, 2, 3, 10, 49};
        for (int i = 0; i < day.length; i++) {
            // This offset places today on the window's day[i].
            activity.setOmer(tdyAbs - heb.beginOmer - day[i] + 1);
            // The five days cover the st, nd, rd and th endings.
            assertEquals(expected[i] + " Day of the Omer", omerStr.get(activity));
        }
        // One day past the window, or one before it, keeps the previous text.
        activity.setOmer(tdyAbs - heb.beginOmer - 49);
        activity.setOmer(tdyAbs - heb.beginOmer + 1);
        // Neither out-of-window call changes the field, so the day 49 text from the loop remains.
        assertEquals("49th Day of the Omer", omerStr.get(activity));
    }
}
