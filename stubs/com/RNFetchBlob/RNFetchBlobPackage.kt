// Stand-in for the ReactPackage of react-native-fetch-blob (see stubs/com/facebook/react).
package com.RNFetchBlob

class RNFetchBlobPackage : com.facebook.react.ReactPackage
