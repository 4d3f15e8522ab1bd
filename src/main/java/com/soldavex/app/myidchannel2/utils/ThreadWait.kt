package com.soldavex.app.myidchannel2.utils

class ThreadWait(var during: Long = 1000) {
    @Volatile
    var wait = false

    // 阻塞当前线程,直到调用stop()
    @Throws(InterruptedException::class)
    fun start() {
        if (wait) {
            return
        }
        wait = true
        // Blocks the caller, polling every during ms, so stop() takes effect up to one period
        // late.
        while (wait) {
            Thread.sleep(during)
        }
    }

    fun stop() {
        wait = false
    }
}
