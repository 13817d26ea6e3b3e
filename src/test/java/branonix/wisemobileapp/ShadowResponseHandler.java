package branonix.wisemobileapp;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * android-async-http 1.4.4 reaches a response handler through a weak reference once its request
 * has ended, so a garbage collection before the reply is dispatched drops the callback. Tests keep
 * every handler reachable until the test ends, so a collection cannot make them fail at random.
 */
@Implements(value = AsyncHttpResponseHandler.class, isInAndroidSdk = false)
public class ShadowResponseHandler {
    private static final List<Object> handlers = new ArrayList<>();

    @RealObject
    private AsyncHttpResponseHandler realHandler;

    @Implementation
    protected void __constructor__() {
        synchronized (handlers) {
            handlers.add(realHandler);
        }
        Shadow.invokeConstructor(AsyncHttpResponseHandler.class, realHandler);
    }

    /** Lets the handlers of the test that ended go. */
    public static void reset() {
        synchronized (handlers) {
            handlers.clear();
        }
    }
}
