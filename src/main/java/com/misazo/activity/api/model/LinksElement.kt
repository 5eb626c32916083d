/*
 * Holds first, last, prev and next links, each of which may independently be null.
 */
package com.misazo.activity.api.model

data class LinksElement(val first:String?, val last:String?, val prev:String?, val next:String?)
