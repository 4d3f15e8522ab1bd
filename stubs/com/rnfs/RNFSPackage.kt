// Stand-in for the ReactPackage of react-native-fs (see stubs/com/facebook/react).
package com.rnfs

class RNFSPackage : com.facebook.react.ReactPackage
