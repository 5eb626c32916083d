/*
 * Stand-in for the Kotlin accessor of Firebase Dynamic Links (com.google.firebase.dynamiclinks.ktx),
 * which no registry serves: it hands on to the served FirebaseDynamicLinks.
 */
package com.google.firebase.dynamiclinks.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

val Firebase.dynamicLinks: FirebaseDynamicLinks
    get() = FirebaseDynamicLinks.getInstance()
