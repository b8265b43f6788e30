/*
 * Picking request whose media type stays null unless it is set to the video-only choice.
 */
package e

import f.MediaPickContract

class MediaPickRequest {
    var mediaType: MediaPickContract.VideoOnly? = null
}
