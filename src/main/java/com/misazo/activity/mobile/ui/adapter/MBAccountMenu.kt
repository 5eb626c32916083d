/*
 * Fixed row order of the account settings list, where each entry's position is its row index.
 */
package com.misazo.activity.mobile.ui.adapter

enum class MBAccountMenu(val position: Int) {
        Username (0),
        PurchasePlan (1),
        PackageExpires (2),
        ChangePassword (3),
        Devices (4),
        DeleteAccount (5)
}
