// Stand-in for the ReactPackage of @react-native-firebase/app (see stubs/com/facebook/react).
package io.invertase.firebase.app

class ReactNativeFirebaseAppPackage : com.facebook.react.ReactPackage
