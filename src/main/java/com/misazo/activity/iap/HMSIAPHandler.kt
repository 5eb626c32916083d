/*
 * Declares an empty class with no members or behavior.
 */
package com.misazo.activity.iap

class HMSIAPHandler {

}
