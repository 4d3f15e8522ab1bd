// Stand-in for the ReactPackage of react-native (see stubs/com/facebook/react).
package com.facebook.react.shell

class MainReactPackage : com.facebook.react.ReactPackage
