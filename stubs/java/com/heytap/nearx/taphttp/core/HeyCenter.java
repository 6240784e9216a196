/*
 * Stand-in for the HTTP platform's central registry (HeyCenter): a plain holder of components (per
 * instance), services (shared; the URL parser and the request service are there from the start), one
 * IO pool, the DNS lookup interceptors and the request- and response-header hooks, with the calls that
 * run them.
 */
package com.heytap.nearx.taphttp.core;

import android.content.Context;

import app.common.iinterface.DefaultRequestHandler;
import app.common.iinterface.IRequestHandler;
import app.net.common.service.DefaultUrlParser;
import app.net.common.service.UrlParser;
import com.heytap.common.Logger;
import com.heytap.common.bean.DnsResult;
import com.heytap.common.component.RequestHeaderHandler;
import com.heytap.common.component.ResponseHeaderInterceptor;
import com.heytap.common.interceptor.LookupInterceptor;
import com.heytap.common.interceptor.LookupRequest;
import com.heytap.common.interceptor.RealChain;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function1;

public class HeyCenter {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private static final ExecutorService ioPool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "hey-io");
        thread.setDaemon(true);
        return thread;
    });

    static {
        services.put(UrlParser.class, DefaultUrlParser.INSTANCE);
        services.put(IRequestHandler.class, DefaultRequestHandler.INSTANCE);
    }

    private final Context context;
    private final Logger logger;
    private final Map<Class<?>, Object> components = new ConcurrentHashMap<>();
    private final List<LookupInterceptor> lookupInterceptors = new CopyOnWriteArrayList<>();
    private final List<RequestHeaderHandler> requestHeaderHandlers = new CopyOnWriteArrayList<>();
    private final List<ResponseHeaderInterceptor> responseHeaderInterceptors = new CopyOnWriteArrayList<>();

    public HeyCenter(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    public Context getContext() {
        return context;
    }

    public Logger getLogger() {
        return logger;
    }

    public <T> T getComponent(Class<T> type) {
        return type.cast(components.get(type));
    }

    public <T> void regComponent(Class<T> type, T component) {
        components.put(type, component);
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }

    public static ExecutorService getIOExcPool() {
        return ioPool;
    }

    public void addLookupInterceptors(LookupInterceptor interceptor) {
        lookupInterceptors.add(interceptor);
    }

    public void addRequestHeaderHandle(RequestHeaderHandler handler) {
        requestHeaderHandlers.add(handler);
    }

    public void addResponseHeaderInterceptors(ResponseHeaderInterceptor interceptor) {
        responseHeaderInterceptors.add(interceptor);
    }

    /** Runs the lookup interceptors in the order they were added. */
    public DnsResult lookup(LookupRequest request) {
        return new RealChain(lookupInterceptors, 0, request).proceed(request);
    }

    /** The headers every request-header hook adds for this url; values of one name are joined with ",", as in HTTP. */
    public Map<String, String> requestHeaders(String url) {
        Map<String, String> headers = new LinkedHashMap<>();
        for (RequestHeaderHandler handler : requestHeaderHandlers) {
            handler.handleRequestHeader(url).forEach((name, value) -> headers.merge(name, value, (a, b) -> a + "," + b));
        }
        return headers;
    }

    /** Hands a response's headers to every response-header hook. */
    public void responseHeaders(String url, Function1<String, String> headerGet) {
        for (ResponseHeaderInterceptor interceptor : responseHeaderInterceptors) {
            interceptor.interceptResponseHeader(url, headerGet);
        }
    }
}
