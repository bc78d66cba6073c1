package com.tm.util;

import app.scheduling.Schedulers;
import app.store.AppPrefs;

import java.io.IOException;

/**
 * This class provides functionality to evaluate if the device has been rooted.
 */
public abstract class RootDetector
{
	
	/**
	 * Runs "su -v" and counts exit code 0 as rooted. If su cannot be started or the wait is
	 * interrupted, the result is false.
	 */
	private static boolean runSuCheck()
	{
		boolean result = false;
		Process process = null;
		try
		{
			process = Runtime.getRuntime().exec(new String[] { "su", "-v" });
			int exitCode = process.waitFor();
			if (exitCode == 0)
			{
				result = true;
			}
		}
		catch (IOException e)
		{
			// treated as not rooted
		}
		catch (InterruptedException e)
		{
			// treated as not rooted
		}
		finally
		{
			if (process != null)
			{
				process.destroy();
			}
		}
		return result;
	}

	private static void reportRootStatus()
	{
		AppPrefs.setDeviceRootState(runSuCheck());
	}

    /**
     * Runs off the caller's thread because waitFor blocks until the process exits. The result is
     * stored through AppPrefs.
     */
    public static void checkRoot()
    {
    	Schedulers.computationScheduler().execute(new Runnable()
        {
            @Override
            public void run()
            {
            	reportRootStatus();
            }
        });
    }

}
