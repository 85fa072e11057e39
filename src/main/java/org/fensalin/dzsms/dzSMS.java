/*
 * Sends one text to several space-separated phone numbers, either at once from the Send button or
 * once a day at a typed hour:minute from a background polling thread. On creation the message box
 * is filled with an Omer day count, derived through the hc Hebrew-calendar helper. getHrMin writes
 * theHr and theMin on the UI thread before the thread starts, and the thread then reads them. The
 * thread is kept in mThread so that onDestroy can interrupt it.
 */
package org.fensalin.dzsms;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;

public class dzSMS extends AppCompatActivity {

    private String omerStr = "";
    private EditText txtMessage;
    private EditText txtMobile;
    private EditText txtTime;
    private int theHr = 0;
    private int theMin = 0;
    private Thread mThread = null;

    @SuppressWarnings("SpellCheckingInspection")
    public void setOmer(int tomorrow) {
        hc today = new hc();
        today.setDate();
        int tdyAbs = today.greg2abs();
        hc hebToday = new hc();
        hebToday.abs2hebrew(tdyAbs);
        hebToday.reset_Omer(hebToday.yy);

        // The window is shifted by tomorrow, so with -1 the day before the first Omer day counts
        // as 1. Begin is 16 Nisan and end is 5 Sivan, 48 days later, so the count runs from 1 to
        // 49. Outside the window omerStr keeps its previous value, which is "" on a fresh
        // activity.
        if ((tdyAbs >= hebToday.beginOmer + tomorrow) && (tdyAbs <= hebToday.endOmer + tomorrow)) {
            int tomYrInOmer = tdyAbs - (hebToday.beginOmer + tomorrow) + 1;
            // The 11, 12 and 13 exclusions give "11th" but "21st", "22nd" and "23rd".
            if (tomYrInOmer % 10 == 1 && tomYrInOmer != 11) {
                omerStr = tomYrInOmer + "st Day of the Omer";
            } else if (tomYrInOmer % 10 == 2 && tomYrInOmer != 12) {
                omerStr = tomYrInOmer + "nd Day of the Omer";
            } else if (tomYrInOmer % 10 == 3 && tomYrInOmer != 13) {
                omerStr = tomYrInOmer + "rd Day of the Omer";
            } else {
                omerStr = tomYrInOmer + "th Day of the Omer";
            }
        }
    }

    public void sendSMS() {
        // pos records the last step reached, and permissionCheck records the permission state.
        // Both appear in the failure toast to show where an exception came from.
        int pos = 1;
        int permissionCheck = 0;
        try {
            SmsManager smsManager = SmsManager.getDefault();
            pos = 2;
            StringBuilder sentToWho = new StringBuilder();
            int whoNumber = 0;
            permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.SEND_SMS);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // The permission request returns before the user answers, so the re-check just
                // below usually still reads the old state. Sending then goes ahead regardless, and
                // any exception is reported by the catch.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.SEND_SMS},
                        1);

                permissionCheck = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.SEND_SMS);
            }

            pos = 3;
            String mobile = txtMobile.getText().toString();
            pos = 4;
            String message = txtMessage.getText().toString();
            pos = 5;
            // The -1 limit keeps empty pieces, so "a  b" with two spaces gives ["a","","b"]. The
            // isEmpty test below skips them, so numbering counts only real recipients.
            String[] theList = mobile.split(" ", -1);

            pos = 6;
            for (String who : theList) {
                if (!who.isEmpty()) {
                    whoNumber++;
                    sentToWho.append(whoNumber).append(": ").append(who).append("\n");
                    smsManager.sendTextMessage(who, null, message, null, null);
                }
            }
            Toast.makeText(this, "SMS Sent Successfully\n" + sentToWho.toString(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "SMS Failed to Send, Please try again\n\n" +
                    "pos: " + pos + "\n" +
                            "permissionCheck: " + permissionCheck + "\n\n" +
                            e.toString(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void getHrMin() {
        try {
            String str = txtTime.getText().toString();
            // With the limit of 2, "20:30" gives theHr 20 and theMin 30. A missing colon or a
            // non-number throws, and the toast then shows the values still in use.
            String[] entered = str.split(":", 2);
            int hr = Integer.parseInt(entered[0]);
            theMin = Integer.parseInt(entered[1]);
            // The hour is stored only after the minute parses, so a bad entry leaves both fields
            // as they were.
            theHr = hr;
        } catch (Exception e) {
            Toast.makeText(this, "Time: " + theHr + ":" + theMin, Toast.LENGTH_SHORT).show();
        }
    }

    public int sendSMSAt(int hr, int min, int lSendDay) {
        Calendar rightNow = Calendar.getInstance();
        int curHr = rightNow.get(Calendar.HOUR_OF_DAY);
        int curMin = rightNow.get(Calendar.MINUTE);
        int curDay = rightNow.get(Calendar.DATE);
        // lSendDay holds the day of month of the last send, starting at 0, which no real date
        // equals. Polling every 5 seconds sees the matching minute about 12 times, but only the
        // first sends, and the returned day blocks the rest until the date changes.
        if (curDay != lSendDay) {
            if ((curHr == hr) && (curMin == min)) {
                // sendSMS reads the fields and shows a toast, so it runs on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendSMS();
                    }
                });
                // The day is recorded when the send is queued, not when it finishes, so a failed
                // send is not retried that day.
                lSendDay = curDay;
            }
        }
        return lSendDay;
    }

    public void sendSMSAt(int hr, int min) {
        Handler theWork = new Handler();
        Runnable smsRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        getHrMin();
        int lSendDay = 0;
        while (true) {
            theWork.postDelayed(smsRunnable, 5000);
            lSendDay = sendSMSAt(theHr, theMin, lSendDay);
        }
    }

    /**
     * The time is read once, on the UI thread, just before the thread starts, so later edits to the
     * time field do not affect this thread. The thread ends when the activity is destroyed.
     */
    void sendSMSThreadLoad() {
        getHrMin();
        mThread = new Thread() {
            @Override
            public void run() {
                int lSendDay = 0;
                while (true) {
                    lSendDay = sendSMSAt(theHr, theMin, lSendDay);
                    try {
                        // Interrupting the sleep from onDestroy lands in the catch and ends the
                        // loop.
                        Thread.sleep(5000);
                    } catch (InterruptedException stopped) {
                        return;
                    }
                }
            }
        };
        mThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        txtMobile = findViewById(R.id.mblTxt);
        txtMessage = findViewById(R.id.msgTxt);
        txtTime = findViewById(R.id.timeTxt);
        // -1 makes the default message the Omer count that applies from the day before each
        // count's date.
        setOmer(-1);
        // The numbers are separated by single spaces to match the split in sendSMS.
        txtMobile.setText("5550100100 5550100101 5550100102 5550100103 5550100104");
        txtMessage.setText(omerStr);
        txtTime.setText("20:30");

        final Button sendButton = findViewById(R.id.btnSend);
        final Button btnStart = findViewById(R.id.btnStartTime);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling Start stops a second click from starting another thread. A second
                // thread would overwrite mThread, and onDestroy would then interrupt only the
                // newer one.
                btnStart.setEnabled(false);
                sendSMSThreadLoad();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSMS();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The polling thread holds this activity, so it ends with it; a new screen's Start begins
        // another.
        if (mThread != null) {
            mThread.interrupt();
        }
        super.onDestroy();
    }
}
