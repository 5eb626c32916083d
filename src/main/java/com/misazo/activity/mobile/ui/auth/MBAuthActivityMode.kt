/*
 * Selects which root screen MBAuthActivity shows first, by ordinal.
 */
package com.misazo.activity.mobile.ui.auth

enum class MBAuthActivityMode {
    MBAuthActivityModeSignUp,
    MBAuthActivityModeLogin
}
