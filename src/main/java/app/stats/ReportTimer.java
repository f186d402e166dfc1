/*
 * Refetches the report switch on a timer thread, first after one minute and then every ten
 * minutes.
 */
package app.stats;

import java.util.Timer;
import java.util.TimerTask;

public class ReportTimer {

    public static ReportTimer instance = new ReportTimer();

    public static ReportTimer getInstance() {
        return instance;
    }

    public Timer timer = new Timer();

    public void start() {
        if (timer != null) {
            // Each call to start schedules another task on the same timer.
            timer.schedule(new ReportTask(), 60000,10 * 60000);
        }
    }

    public static class ReportTask extends TimerTask {
        @Override
        public void run() {
            StatsReporter.fetchReportSwitch();
        }
    }
}
