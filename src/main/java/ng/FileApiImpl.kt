/*
 * File API holding the instance store and an untyped callback API; Client keeps only the latter.
 */
package ng

class FileApiImpl(val instances: InstanceStore, val flutterApi: Any?) {
    class Client(val flutterApi: Any?)
}
