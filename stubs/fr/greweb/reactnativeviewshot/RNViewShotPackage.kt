// Stand-in for the ReactPackage of react-native-view-shot (see stubs/com/facebook/react).
package fr.greweb.reactnativeviewshot

class RNViewShotPackage : com.facebook.react.ReactPackage
