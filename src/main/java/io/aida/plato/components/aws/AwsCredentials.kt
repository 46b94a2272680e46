package io.aida.plato.components.aws

import android.content.Context
import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider
import com.amazonaws.regions.Regions
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.data.Api
import org.json.JSONObject

/**
 * The app's Cognito identity for uploads (developer-authenticated identities): the backend gives
 * the signed-in user's identity id and its token.
 */
class AwsCredentials(private val context: Context, private val level: Level, accountId: String?,
                     identityPoolId: String?, region: Regions) :
    AWSAbstractCognitoDeveloperIdentityProvider(accountId, identityPoolId, region) {

    override fun getProviderName(): String = "io.aida.plato"

    /** Runs off the main thread (the SDK calls it while it signs a request). */
    override fun refresh(): String {
        val body = JSONObject().put("user_id", CurrentUser.getUserId(context, level)).put("identity_pool_id", identityPoolId)
        val answer = Api.execute("POST", "api/aws/identity", body)
        update(answer.getString("identity_id"), answer.getString("token"))
        return token
    }
}
