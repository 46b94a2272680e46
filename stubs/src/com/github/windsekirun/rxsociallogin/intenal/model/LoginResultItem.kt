/*
 * Stand-in for RxSocialLogin (not served): the sign-in result and the providers.
 */
package com.github.windsekirun.rxsociallogin.intenal.model

enum class PlatformType { FACEBOOK, TWITTER, GOOGLE }

class LoginResultItem(
    val platform: PlatformType,
    val result: Boolean,
    val id: String = "",
    val name: String = "",
    val email: String = "",
    val profilePicture: String = "",
    val accessToken: String = "",
    val secretToken: String? = null
)
