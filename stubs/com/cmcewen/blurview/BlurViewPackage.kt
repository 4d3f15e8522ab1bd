// Stand-in for the ReactPackage of react-native-blur (see stubs/com/facebook/react).
package com.cmcewen.blurview

class BlurViewPackage : com.facebook.react.ReactPackage
