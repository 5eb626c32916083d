package com.misazo.activity.util

import timber.log.Timber

object DeferredDeepLink {

  private var mMode: DeferredDeepLinkMode? = null
  private var mID : Any? = null
  private var shouldAutoPlay : Boolean = false

  /**
   * Only the id decides whether a link is pending; the mode alone does not count.
   */
  fun hasPending(): Boolean {
    return mID != null
  }

  /**
   * Auto-play is kept separately and is not cleared here.
   */
  fun clearPending() {
    mMode = null
    mID = null
    Timber.d("Clear pending : " + mMode +  " , id : " + mID + " ," + hasPending())
  }

  fun setPending(mode: DeferredDeepLinkMode,  id : Any) {
    mMode = mode
    mID = id
  }

  fun setAutoPlay() {
    shouldAutoPlay = true
  }

  fun clearAutoPlay() {
    shouldAutoPlay = false
  }


  fun shouldAutoPlay() : Boolean {
    return shouldAutoPlay
  }

  fun mode() : DeferredDeepLinkMode? {
    return mMode
  }

  fun ID() : Any? {
    return mID
  }

}
