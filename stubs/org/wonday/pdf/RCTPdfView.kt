// Stand-in for the ReactPackage of react-native-pdf (see stubs/com/facebook/react).
package org.wonday.pdf

class RCTPdfView : com.facebook.react.ReactPackage
