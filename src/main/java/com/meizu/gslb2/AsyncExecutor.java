/*
 * Adapts AsyncRunner to Executor; GslbCore uses it when no executor is supplied.
 */
package com.meizu.gslb2;

import com.meizu.flyme.internet.async.AsyncRunner;

import java.util.concurrent.Executor;

class AsyncExecutor implements Executor {
    @Override
    public void execute(Runnable runnable) {
        AsyncRunner.execute(runnable);
    }
}
