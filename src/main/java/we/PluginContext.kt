package we

interface PluginContext {
    class Assets(val resolver: Resolver)

    /** The host engine's asset lookup. */
    fun interface Resolver {
        /**
         * The name may be null; the result is always a non-null path.
         */
        fun pathForAsset(name: String?): String
    }
}
