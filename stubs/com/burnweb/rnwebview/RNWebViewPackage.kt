// Stand-in for the ReactPackage of react-native-webview-android (see stubs/com/facebook/react).
package com.burnweb.rnwebview

class RNWebViewPackage : com.facebook.react.ReactPackage
