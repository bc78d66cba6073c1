/*
 * Runs the shared checker's status fetch in the background and hands its result to WorkManager as
 * output data. Any throwable is logged and becomes a failed result, so the worker never asks for a
 * retry.
 */
package com.ixvoza.selranix

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.core.AppDependencies
import logging.Logger

class SelraNixCheckWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        val result = try {
            AppDependencies.selraNixChecker.fetchSelraNixStatus()
        } catch (t: Throwable) {
            Logger.d(t, "Worker failed with throwable.")
            return Result.failure()
        }

        return try {
            // workDataOf throws for value types Data cannot store, hence this second catch.
            Result.success(workDataOf("KEY_ZERO_RATING_RESULT" to result))
        } catch (t: Throwable) {
            Logger.d(t, "Worker failed with throwable.")
            Result.failure()
        }
    }
}
