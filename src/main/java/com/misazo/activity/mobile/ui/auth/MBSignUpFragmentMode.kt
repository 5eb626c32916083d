/*
 * Two sign-up modes: email address or telephone number.
 */
package com.misazo.activity.mobile.ui.auth

enum class MBSignUpFragmentMode {
    Email,
    TelNo
}
