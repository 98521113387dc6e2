package com.belsaro.smartcrm.android.app.support;

import com.belsaro.android.lib.log.Log;
import com.belsaro.smartcrm.android.sync.SyncNtpClient;

import java.util.Date;

/**
 * Periodically requests the server date time through the NTP service and keeps the last
 * received value together with the local time at which it was received.
 */
public class RequestNtpDateTimeThread extends Thread {

    /**
     * Loop step: each pass sleeps this many milliseconds, so countDownSec counts roughly in
     * seconds.
     */
    private static final int ONE_SEC = 1000;
    private static final int MIN_SYNC_INTERVAL_SEC = 30;
    private static final int FIRST_SYNC_INTERVAL_SEC = 5;
    /**
     * Holds 1000 * 5 = 5000 and goes straight to Thread.sleep, so the start delay is 5 s.
     */
    private static final int STAR_DELAY_SEC = 1000 * 5;

    private String mdcMainSyncUrl = null;
    private int intervalSec = 0;

    private Date ntpDate = null;
    private long localMillis = 0;

    private volatile boolean isAlive = false;
    private boolean doSync = false;

    private int countDownSec = 0;
    private boolean isFirstDoneRequest = false;

    private static final Object _lock = new Object();

    public RequestNtpDateTimeThread(String mdcMainSyncUrl, int intervalSec) {

        // Values below 30 s are raised to 30, e.g. 10 becomes 30.
        if (intervalSec < MIN_SYNC_INTERVAL_SEC) {
            intervalSec = MIN_SYNC_INTERVAL_SEC;
        }

        this.mdcMainSyncUrl = mdcMainSyncUrl;
        this.intervalSec = intervalSec;
    }

    @Override
    public void run() {
        isAlive = true;
        Log.println("RequestNtpDateTimeThread.run - started " + intervalSec);

        // Sleep start delay
        try {
            Log.println("AutoDateTimeAdjustProcess.SyncThread - Waiting delay before start.");
            // The first request comes about 10 s after start: 5 s of delay plus 5 one-second
            // passes.
            Thread.sleep(STAR_DELAY_SEC);
        } catch (Exception dontCare) {
            // dontCare...
        }

        // Reset first sync flag
        isFirstDoneRequest = false;

        // Be sure that we active the FIRST_SYNC_INTERVAL_SEC
        countDownSec = FIRST_SYNC_INTERVAL_SEC;
        Log.println("RequestNtpDateTimeThread.run - Start interval: " + countDownSec + " sec.");
        // Start sync timer
        while (isAlive) {

            // Count down and sleep
            try {
                Thread.sleep(ONE_SEC);
                if (!doSync) {
                    countDownSec--;
                }

            } catch (Exception dontCare) {
                // dontCare...
            }

            // Time to sync
            if (isAlive && countDownSec <= 0) {

                // Reset count down
                countDownSec = intervalSec;

                // Sync now
                syncNowHelper();


                // Speed up first request
                if (!isFirstDoneRequest) {
                    // Until one request has succeeded, the thread retries every 5 s instead of
                    // waiting intervalSec.
                    countDownSec = FIRST_SYNC_INTERVAL_SEC; // sec
                }

                Log.println("AutoDateTimeAdjustProcess.SyncThread - Sync done, next sync in " + countDownSec + " sec.");

            }
        }

        Log.println("AutoDateTimeAdjustProcess.SyncThread - Stopped.");
    }

    /**
     * Returns null until the first successful sync. Date and local millis are read under the same
     * lock that writes them, so the pair always belongs together.
     */
    public NtpDate getNtpDate() {
        synchronized (_lock) {
            NtpDate ntpDate = null;
            if (this.ntpDate != null) {
                ntpDate = new NtpDate(this.ntpDate, this.localMillis);
            }
            return ntpDate;
        }
    }

    public void stopNtpRequestThread() {
        // Checked only between passes, so the thread stops up to one second later, or after a
        // running request ends.
        isAlive = false;
    }

    /**
     * True only while syncNowHelper is running a request.
     */
    public boolean isSyncNow() {
        return doSync;
    }

    /**
     * Sync now. This method is blocking until the sync is done.
     */
    synchronized private void syncNowHelper() {
        try {

            // Reading server date
            Log.println("AutoDateTimeAdjustProcess.SyncThread - starting call NTP servlet.");

            // Mark as sync now
            doSync = true;

            // Do sync
            try {
                SyncNtpClient sntpc = new SyncNtpClient(mdcMainSyncUrl);
                Date dttm;

                synchronized (_lock) {
                    // The network call runs while holding _lock, so getNtpDate blocks until the
                    // request ends.
                    dttm = sntpc.getDateTime();

                    ntpDate = dttm;
                    // Taken right after the reply, so elapsed local time since the reading can be
                    // measured against it.
                    localMillis = System.currentTimeMillis();

                    Log.println("NTPDate : " + dttm + " LocalMs : " + localMillis);

                }

                // Set first sync done
                isFirstDoneRequest = true;

                // Reached only on success; a failed request leaves isFirstDoneRequest false and
                // keeps the 5 s retry.
                Log.println("AutoDateTimeAdjustProces.SyncThread - NTP servlet respose: " + dttm + ".");

            } catch (Exception ENtp) {
                // Print and continue
                Log.printException(this, ENtp);
            } finally {
                // Mark as not sync anymore
                doSync = false;
            }

        } catch (Exception E) {
            // Print and exit
            Log.printException(this, E);
        }
    }


    public class NtpDate {
        private Date ntpDate;
        private long localMillis;

        public NtpDate(Date ntpDate, long localMillis) {
            this.ntpDate = ntpDate;
            this.localMillis = localMillis;

        }

        public Date getNtpDate() {
            return ntpDate;
        }

        public long getLocalMillis() {
            return localMillis;
        }
    }

}
