/*
 * Lists the two password-recovery channels, Email and SMS.
 */
package com.misazo.activity.mobile.ui.auth

enum class MBForgetPasswordFragmentMode {
    Email,
    SMS
}
