// Stand-in for the ReactPackage of react-native-tencent-xg (see stubs/com/facebook/react).
package com.kh.tencentxg

class TencentXGPackage : com.facebook.react.ReactPackage
