/*
 * Abstract base implementing the task runner's callback interface, adding no members.
 */
package com.tm.monitoring;

import scheduling.TaskRunner;

abstract class RunnerCallback implements TaskRunner.Callback {}
