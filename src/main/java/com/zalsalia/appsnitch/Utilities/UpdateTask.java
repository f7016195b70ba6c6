package com.zalsalia.appsnitch.Utilities;

import android.content.Context;
import android.util.Log;

import com.zalsalia.appsnitch.shell.ConnectionFetcher;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Scheduled task that fetches connections and updates their database.
 */
public class UpdateTask {

    /**
     * Handle of the scheduled fetch; stopTask cancels through it.
     */
    private static ScheduledFuture<?> taskHandler;
    /**
     * Thread pool of the scheduled fetch; a new start and stopTask shut it down.
     */
    private static ScheduledExecutorService scheduler;
    /**
     * Set true only once a run finds network, so calls made before that replace the scheduler.
     */
    public static boolean running=false;

    public interface DatabaseUpdateListener {
        void onUpdate();
    }
    private static DatabaseUpdateListener databaseUpdateListener;

    public static void setDatabaseUpdateListener(DatabaseUpdateListener databaseUpdateListener) {
        UpdateTask.databaseUpdateListener = databaseUpdateListener;
    }

    /**
     * Starts a single-thread periodic fetch with no delay, repeating every saved "interval"
     * minutes (default 1, so 60 seconds).
     */
    public static synchronized void startTask(final Context context){
        Log.d("TASKER", "REQUEST");
        if (!running) {
            if (scheduler != null)
                scheduler.shutdownNow();
            scheduler = Executors.newScheduledThreadPool(1);

            final ConnectionFetcher connectionFetcher = new ConnectionFetcher(context);
            Log.d("TASKER", "TASK START");
            taskHandler = scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if(!NetworkUtility.isNetworkAvailable(context)){
                        Log.d("TASKER", "TASK RUNNING NO CONNECTIVITY");
                    } else {
                        running=true;
                        connectionFetcher.fetchAndFill();
                        // Called on the scheduler thread, not the main thread.
                        if(databaseUpdateListener!=null){
                            databaseUpdateListener.onUpdate();
                        }
                    }
                }
            }, 0L, AppConfiguration.getSavedInt(context, "interval", 1)*60, TimeUnit.SECONDS);
        } else {
            Log.d("TASKER", "TASK ALREADY RUNNING");
        }
    }

    /**
     * cancel(true) interrupts a fetch in progress, and the executor thread is shut down.
     */
    public static synchronized void stopTask(){
        running=false;
        if(taskHandler!=null)
            taskHandler.cancel(true);
        if(scheduler!=null)
            scheduler.shutdownNow();
        Log.d("TASKER", "TASK STOP");
    }
}
