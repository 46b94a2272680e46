/*
 * Stand-in for RxSocialLogin (com.github.WindSekirun:RxSocialLogin, not served): the provider
 * settings DSL. It keeps the keys it is given.
 */
package com.github.windsekirun.rxsociallogin

import android.app.Application
import com.github.windsekirun.rxsociallogin.intenal.model.PlatformType

class FacebookConfig
class GoogleConfig

class ConfigDSLBuilder {
    val keys = HashMap<PlatformType, String>()

    fun facebook(applicationId: String, setup: FacebookConfig.() -> Unit) {
        FacebookConfig().setup()
        keys[PlatformType.FACEBOOK] = applicationId
    }

    /**
     * Unlike the real library, this stub keeps only the consumer key and drops consumerSecret.
     */
    fun twitter(consumerKey: String, consumerSecret: String) {
        keys[PlatformType.TWITTER] = consumerKey
    }

    fun google(clientTokenId: String, setup: GoogleConfig.() -> Unit) {
        GoogleConfig().setup()
        keys[PlatformType.GOOGLE] = clientTokenId
    }
}

fun Application.initSocialLogin(setup: ConfigDSLBuilder.() -> Unit) {
    val builder = ConfigDSLBuilder()
    builder.setup()
    RxSocialLogin.configured = builder.keys
}
