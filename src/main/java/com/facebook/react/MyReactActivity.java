package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * The app's base activity for a React Native screen: its delegate, made by
 * createReactActivityDelegate(), runs the main component and takes the activity's calls.
 */
public abstract class MyReactActivity extends Activity {

    private final ReactActivityDelegate mDelegate;

    /**
     * createReactActivityDelegate() runs from this constructor, so an override sees no field of a
     * subclass set yet.
     */
    protected MyReactActivity() {
        mDelegate = createReactActivityDelegate();
    }

    /**
     * Returns the name of the main component registered from JavaScript.
     */
    protected String getMainComponentName() {
        // Subclasses override this. The default null goes to the delegate as it is.
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    protected final ReactActivityDelegate getDelegate() {
        return mDelegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The activity's own handling runs only when the delegate does not take the intent.
        if (!mDelegate.onNewIntent(intent)) {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() runs only when the delegate leaves back unhandled.
        if (!mDelegate.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Sends an event to JavaScript through the running React Native instance.
     */
    public void sendEventToReact(String eventName, Object params) {
        ReactContext context = mDelegate.getReactInstanceManager().getCurrentReactContext();
        // There is no context before React Native has started. The event is then dropped, not
        // queued.
        if (context != null) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        }
    }
}
