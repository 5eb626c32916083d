/*
 * Marks whether a sub-profile is edited or added, each with an int code.
 */
package com.misazo.activity.mobile.ui.fragment

enum class MBSubProfileEditFragmentMode (val value : Int) {
    EditMode(0) , AddMode(1)
}
