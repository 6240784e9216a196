/*
 * Stand-in for Volley's com.android.volley.RequestQueue: runs each added request on a worker
 * thread; idle workers end after a minute, so a queue needs no stop.
 */
package com.android.volley;

import com.android.volley.toolbox.ImageRequest;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestQueue {
    private final ThreadPoolExecutor workers = new ThreadPoolExecutor(4, 4, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public RequestQueue() {
        workers.allowCoreThreadTimeOut(true);
    }

    public ImageRequest add(ImageRequest request) {
        workers.execute(request);
        return request;
    }
}
