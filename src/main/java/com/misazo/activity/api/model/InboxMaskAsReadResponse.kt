/*
 * Holds a single nullable message, so callers must handle it being absent.
 */
package com.misazo.activity.api.model

data class InboxMaskAsReadResponse(val message:String?)
