/*
 * Video API that holds an asset manager.
 */
package ng

class VideoApiImpl(val assets: AssetManager)
