/*
 * Modes for TVAuthActivity, which reads them back by ordinal.
 */
package com.misazo.activity.tv.ui.auth

enum class TVAuthActivityMode {
    TVAuthActivityModeSignUp,
    TVAuthActivityModeLogin,
    TVAuthActivityModeQRLogin
}
