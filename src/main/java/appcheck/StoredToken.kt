package appcheck

import java.util.Base64
import org.json.JSONObject
import tokens.Token

/** A token with its receipt time and lifetime, both in milliseconds. */
class StoredToken(val token: String, val receivedAt: Long, val expiresIn: Long) : Token {
    override fun rawValue() = token

    companion object {
        fun fromJson(json: String): StoredToken {
            val fields = JSONObject(json)
            // A missing key makes the JSONObject getters throw JSONException.
            return StoredToken(fields.getString("token"), fields.getLong("receivedAt"), fields.getLong("expiresIn"))
        }

        // A raw token is a JWT whose claims carry the issue and expiry times in seconds.
        fun fromRaw(raw: String): StoredToken {
            // The claims are the second dot-separated part; Java's URL decoder accepts input
            // without padding.
            val claims = JSONObject(String(Base64.getUrlDecoder().decode(raw.split(".")[1])))
            val issuedAt = claims.getLong("iat") * 1000
            // The lifetime is exp minus iat: iat 100 and exp 400 give receivedAt 100000 and
            // expiresIn 300000.
            return StoredToken(raw, issuedAt, claims.getLong("exp") * 1000 - issuedAt)
        }
    }
}
