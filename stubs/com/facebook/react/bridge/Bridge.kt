// Stand-in for React Native's bridge (com.facebook.react.bridge): see stubs/com/facebook/react.
// A JavaScript module call is shown in the root view as "<method> <arguments>".
package com.facebook.react.bridge

import com.facebook.react.ReactRootView
import java.lang.reflect.Proxy

class ReactContext(private val rootView: ReactRootView) {
    @Suppress("UNCHECKED_CAST")
    fun <T> getJSModule(type: Class<T>): T = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
        rootView.append("\n${method.name} ${args.orEmpty().joinToString(" ")}")
    } as T
}

class WritableNativeArray {
    private val values = ArrayList<String?>()

    fun pushString(value: String?) {
        values.add(value)
    }

    override fun toString() = values.toString()
}

class WritableNativeMap {
    private val values = LinkedHashMap<String, Any?>()

    fun putArray(key: String, value: WritableNativeArray?) {
        values[key] = value
    }

    override fun toString() = values.toString()
}
