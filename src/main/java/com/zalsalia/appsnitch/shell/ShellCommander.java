package com.zalsalia.appsnitch.shell;

import android.content.Context;
import android.util.Log;

import com.zalsalia.appsnitch.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShellCommander {

    /**
     * Runs a command in a shell and return the results.
     * @param command command to run
     * @return result of that command.
     */
    public static String executeSimple(String command) {

        BufferedReader bufferedReader_input = null;
        Process process = null;
        // Runs through sh -c so the command string may contain arguments and shell syntax.
        String[] cmd = new String[]{
                "/system/bin/sh",
                "-c",
                command
        };
        try {
            // stderr goes into the stdout pipe, so its lines are read with stdout's and a full
            // stderr pipe can't block the process.
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();

            // Grab the results
            bufferedReader_input =
                    new BufferedReader(new InputStreamReader(process.getInputStream()));

            StringBuilder log = new StringBuilder();
            String line = "";
            while ((line = bufferedReader_input.readLine()) != null) {
                log.append(line + "\n");

            }



            // Waits for the process only after its streams are read. Any exception yields the
            // fixed error text instead of output.
            process.waitFor();

            return log.toString();
        }catch (Exception e){
            e.printStackTrace();
            if (e instanceof InterruptedException)
                Thread.currentThread().interrupt();
        } finally {
            // Ends the process and closes its streams.
            if (process != null)
                process.destroy();
        }
        return "Error while executing";
    }

    /**
     * Get the path of this application to invoke binaries.
     * @param context context
     * @return String path.
     */
    private static String getBinaryPath(Context context)
    {
        return context.getApplicationInfo().dataDir + "/binaries/";
    }

    /**
     * Get absolute path to netstat binary.
     * @param context context
     * @return String path
     */
    private static String getAbsolutePath(Context context)
    {

        return getBinaryPath(context) + "netstat4";
    }

    /**
     * Run netstat and return its value.
     * This method will copy the needed binary if not already exist.
     * @param context contect to get the path and execute shell.
     * @return result
     */
    public static String netstat(Context context) {
        try {



            // The binary is copied from raw resources only when it is missing or empty. An
            // existing non-empty file is never refreshed.
            if (!executableExists(context)) {
                InputStream in = context.getResources().openRawResource(R.raw.netstat4);
                FileOutputStream out = null;
                try {
                    File dir = new File(getBinaryPath(context));
                    dir.mkdir();
                    out = new FileOutputStream(getAbsolutePath(context));
                    byte[ ] buff = new byte[1024];
                    int read = 0;
                    while ((read = in.read(buff)) > 0) {
                        out.write(buff, 0, read);
                    }
                    out.flush();
                } finally {
                    in.close();
                    if (out != null)
                        out.close();
                }

            }

            File file = new File(getAbsolutePath(context));
            // The file is marked executable on every run, so a copy that lost the bit still runs.
            file.setExecutable(true);
            String output = executeSimple(getAbsolutePath(context));

            Log.d("banana", output);
            return output;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return e.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return e.toString();
        }
    }

    /**
     * Check that the needed executable is already installed.
     * @param context context
     * @return boolean
     */
    private static boolean executableExists(Context context)
    {
        File file = new File(getAbsolutePath(context));
        // file.exists() is called before the null check, so only the exists and non-zero length
        // tests have any effect.
        if(file.exists() && file != null && file.length() > 0)
        {
            return true;
        }else
        {
            return false;

        }

    }
}
