/*
 * Asset manager marker; PluginAssets holds an untyped lookup object.
 */
package ng

interface AssetManager {
    class PluginAssets(val lookup: Any?) : AssetManager
}
