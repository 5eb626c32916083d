/*
 * Describes an inbox item's target as a page, a product id and a url, all nullable.
 */
package com.misazo.activity.api.model

data class InboxTarget(val page:String?, val product_id:Int?, val url:String?)
