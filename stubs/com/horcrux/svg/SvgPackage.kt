// Stand-in for the ReactPackage of react-native-svg (see stubs/com/facebook/react).
package com.horcrux.svg

class SvgPackage : com.facebook.react.ReactPackage
