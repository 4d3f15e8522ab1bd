// Stand-in for React Native's DeviceEventManagerModule: see stubs/com/facebook/react.
package com.facebook.react.modules.core

class DeviceEventManagerModule {
    interface RCTDeviceEventEmitter {
        fun emit(eventName: String, data: Any?)
    }
}
