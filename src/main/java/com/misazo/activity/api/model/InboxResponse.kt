/*
 * Pairs optional inbox data with an optional message, and either one may be null.
 */
package com.misazo.activity.api.model

data class InboxResponse(val data:InboxData?, val message:String?)
