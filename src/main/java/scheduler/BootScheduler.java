package scheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import ua.telratro.norrerix.MJobScheduler;

/**
 * Schedules the periodic widget refresh; the job survives a reboot.
 */
public final class BootScheduler {
    // MJobScheduler leaves ids 0 to 1000 to WorkManager.
    public static final int JOB_ID = 1001;

    public static void schedule(Context context) {
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, MJobScheduler.class))
                .setPeriodic(15 * 60 * 1000L)
                .setPersisted(true)
                .build();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(job);
    }
}
