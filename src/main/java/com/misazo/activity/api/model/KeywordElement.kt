/*
 * Pairs a keyword with its count, and either field may be null.
 */
package com.misazo.activity.api.model

data class KeywordElement(val keyword:String?, val count:Int?)
