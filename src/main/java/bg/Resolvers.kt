package bg

import lb.Resolver
import lb.Source

/** Sign-in resolvers and stored assertions, under the ids handed to the caller. */
object Resolvers {
    /**
     * Null ids are allowed as keys; a HashMap keeps a single null-key entry.
     */
    val resolvers = HashMap<String?, Resolver>()
    val assertions = HashMap<String?, Source>()
}
