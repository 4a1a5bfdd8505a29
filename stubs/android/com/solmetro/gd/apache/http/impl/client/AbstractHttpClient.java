// Stand-in of the container SDK (closed, not served): the container's Apache HTTP API, handing on to
// Apache HttpClient 4.5 / httpcore (org.apache.http). Responses and contexts reach the app in the
// container's types (proxies over httpcore's).
package com.solmetro.gd.apache.http.impl.client;

import com.solmetro.gd.apache.http.Header;
import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.client.HttpClient;
import com.solmetro.gd.apache.http.client.RedirectHandler;
import com.solmetro.gd.apache.http.message.BasicHeader;
import com.solmetro.gd.apache.http.protocol.HttpContext;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;

public abstract class AbstractHttpClient extends DefaultHttpClient implements HttpClient {
    /** A response in both the container's and httpclient's types. */
    public interface Response extends HttpResponse, CloseableHttpResponse {
    }

    @Override
    public Response execute(HttpUriRequest request) throws IOException {
        return wrap(super.execute(request));
    }

    public void setRedirectHandler(final RedirectHandler handler) {
        super.setRedirectHandler(new org.apache.http.client.RedirectHandler() {
            @Override
            public boolean isRedirectRequested(org.apache.http.HttpResponse response, org.apache.http.protocol.HttpContext context) {
                return handler.isRedirectRequested(wrap(response), wrap(context));
            }

            @Override
            public URI getLocationURI(org.apache.http.HttpResponse response, org.apache.http.protocol.HttpContext context)
                    throws org.apache.http.ProtocolException {
                return handler.getLocationURI(wrap(response), wrap(context));
            }
        });
    }

    static Response wrap(final org.apache.http.HttpResponse response) {
        return (Response) Proxy.newProxyInstance(Response.class.getClassLoader(), new Class<?>[]{Response.class},
                (proxy, method, args) -> {
                    Object result = invoke(response, method, args);
                    if (result instanceof org.apache.http.Header[]) {
                        return BasicHeader.of((org.apache.http.Header[]) result);
                    }
                    if (method.getReturnType() == Header.class) {
                        return BasicHeader.of((org.apache.http.Header) result);
                    }
                    return result;
                });
    }

    static HttpContext wrap(final org.apache.http.protocol.HttpContext context) {
        return (HttpContext) Proxy.newProxyInstance(HttpContext.class.getClassLoader(), new Class<?>[]{HttpContext.class},
                (proxy, method, args) -> invoke(context, method, args));
    }

    private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        if (method.getName().equals("close") && !(target instanceof java.io.Closeable)) {
            return null;
        }
        for (Class<?> type : new Class<?>[]{CloseableHttpResponse.class, org.apache.http.HttpResponse.class,
                org.apache.http.protocol.HttpContext.class, Object.class}) {
            if (type.isInstance(target)) {
                try {
                    return type.getMethod(method.getName(), method.getParameterTypes()).invoke(target, args);
                } catch (NoSuchMethodException e) {
                    // declared by a later type
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        }
        throw new UnsupportedOperationException(method.getName());
    }
}
