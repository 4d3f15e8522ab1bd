// Stand-in for the ReactPackage of @react-native-firebase/messaging (see stubs/com/facebook/react).
package io.invertase.firebase.messaging

class ReactNativeFirebaseMessagingPackage : com.facebook.react.ReactPackage
