/*
 * Session holding a link that owns the message sender.
 */
package lf

class Session(val link: Link) {
    class Link(val sender: Sender)
}
