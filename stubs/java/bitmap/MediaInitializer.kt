// Stand-in: Glide's VideoDecoder.MediaInitializer (not public) under its shrunk name.
package bitmap

import android.media.MediaExtractor
import android.media.MediaMetadataRetriever

interface MediaInitializer<T> {
    fun initializeExtractor(extractor: MediaExtractor, data: T)

    fun initializeRetriever(retriever: MediaMetadataRetriever, data: T)
}
