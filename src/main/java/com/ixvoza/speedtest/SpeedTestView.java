/*
 * Contract a speed-test screen fulfils: it exposes its Context and network type, shows start,
 * progress, line speeds and results, and restores state from a Bundle.
 */
package com.ixvoza.speedtest;

import android.content.Context;
import android.os.Bundle;

import com.ixvoza.linespeed.FixedLineSpeeds;
import com.ixvoza.linespeed.NetworkSpeeds;

import app.support.Tip;

public interface SpeedTestView
{
	public Context getContext();


	public void setInProgress(boolean isInProgress);

	public void reset();

	public void showStarted();

	public void showResult(Tip fubarTip);

	public void showLineResult(SpeedTestPresenter.SpeedTestCallback stc);

	public void showFixedLineResult(String netId, FixedLineSpeeds val, SpeedTestPresenter.SpeedTestCallback stc);

	public void hideProgress();

	public void showLineSpeeds(SpeedTestPresenter.SpeedTestCallback stc);

	public NetworkSpeeds.NetworkType getNetworkSpeeds();

	public void onFinish();

	public void restoreState(Bundle bundle);
}
