package location;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Named jobs that deliver to a Handler with a message id. Scheduling a name replaces its earlier
 * job; cancelling a name removes the job and any of its messages still queued on the handler.
 */
public class JobScheduler2 {

	private static final class Job {
		final Handler handler;
		final int what;

		Job(Handler handler, int what) {
			this.handler = handler;
			this.what = what;
		}
	}

	private final Map<String, Job> jobs = new HashMap<>();

	public synchronized void schedule(String name, Handler handler, int what) {
		Job previous = jobs.put(name, new Job(handler, what));
		if (previous != null && (previous.handler != handler || previous.what != what)) {
			previous.handler.removeMessages(previous.what);
		}
	}

	public synchronized void cancel(String name) {
		Job job = jobs.remove(name);
		if (job != null) {
			job.handler.removeMessages(job.what);
		}
	}
}
