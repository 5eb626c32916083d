package com.misazo.activity.util

/**
 * Kind of target stored with a pending deferred deep link.
 */
enum class DeferredDeepLinkMode {
  ProductDetail, TagName
}
