/*
 * Collects result listeners and sends one outcome to all of them. Each dispatch method posts work
 * to the main scheduler, where the matching notify method calls every registered listener and then
 * empties the list. A listener therefore hears at most one outcome for each time it is added.
 */
package app.quality;

import app.scheduling.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CallbackDispatcher
{
	private final List listeners = new ArrayList();

	private void clearListeners()
	{
		this.listeners.clear();
	}

	private synchronized void notifyNoResult()
	{
		for (QualityRequester.ResultListener item : (List<QualityRequester.ResultListener>) this.listeners)
		{
			item.onNoResult();
		}

		clearListeners();
	}

	private synchronized void notifyFailure()
	{
		for (QualityRequester.ResultListener item : (List<QualityRequester.ResultListener>) this.listeners)
		{
			item.onFailure();
		}

		clearListeners();
	}

	/**
	 * Plain ResultListeners get no call here, but the clear below still removes them.
	 */
	private synchronized void notifyQuality(QualityScores aScores)
	{
		for (QualityRequester.ResultListener item : (List<QualityRequester.ResultListener>) this.listeners)
		{
			if (item instanceof QualityRequester.QualityListener)
			{
				((QualityRequester.QualityListener) item).onQualityUpdated(aScores);
			}
		}

		clearListeners();
	}

	public synchronized void add(QualityRequester.ResultListener aResponse)
	{
		this.listeners.add(aResponse);
	}

	public synchronized void dispatchNoResult()
	{
		// Posting defers the callbacks, so they run on the main scheduler's thread rather than on
		// the caller's.
		Schedulers.mainScheduler().post(() -> notifyNoResult());
	}

	public synchronized void dispatchFailure()
	{
		Schedulers.mainScheduler().post(() -> notifyFailure());
	}

	public synchronized void dispatchQuality(QualityScores aScores)
	{
		Schedulers.mainScheduler().post(() -> notifyQuality(aScores));
	}
}
