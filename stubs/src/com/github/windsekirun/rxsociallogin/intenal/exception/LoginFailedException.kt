/*
 * Stand-in for RxSocialLogin (com.github.WindSekirun:RxSocialLogin, not served): a failed sign-in.
 */
package com.github.windsekirun.rxsociallogin.intenal.exception

class LoginFailedException(message: String) : RuntimeException(message)
