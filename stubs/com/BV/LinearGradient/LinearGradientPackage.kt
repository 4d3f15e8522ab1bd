// Stand-in for the ReactPackage of react-native-linear-gradient (see stubs/com/facebook/react).
package com.BV.LinearGradient

class LinearGradientPackage : com.facebook.react.ReactPackage
