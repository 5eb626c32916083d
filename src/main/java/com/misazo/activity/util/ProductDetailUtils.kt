/*
 * Decides whether playback of an episode or movie counts as finished. getEndSkippableForEpisodeId
 * picks the segment of type "end" from an episode's stream metadata, and isEnded takes that
 * segment (or null) together with the current progress. With a segment, isEnded compares seconds
 * against the segment start; without one, it falls back to a fixed fraction of progress. The
 * object holds no mutable state.
 */
package com.misazo.activity.util

import com.misazo.activity.api.model.ProgressElement
import com.misazo.activity.api.model.StreamMeta
import com.misazo.activity.api.model.StreamSkippable
import timber.log.Timber

object ProductDetailUtils {
    /**
     * Fraction from MovieProgressUtil at or above which progress counts as ended when no end
     * segment is available.
     */
    private val endPercentageFloat = 0.95f

    /**
     * Returns null at each stage where data is missing: no metadata, no episodes, no matching id,
     * no skippables, or no segment whose type equals "end" ignoring case.
     */
    fun getEndSkippableForEpisodeId(episodeId : Int , streamMeta:StreamMeta?):StreamSkippable?{
        Timber.d("Getting end skippable for episode id : $episodeId")
        if(streamMeta == null || streamMeta.episodes.isNullOrEmpty()){
            Timber.d("Stream meta episodes is null or empty , returning null")
            return null

        }else{
            val episodes = streamMeta.episodes
            // the last episode with a matching id wins
            val episode = episodes?.findLast {
                it.id == episodeId
            }

            if(episode == null){
                Timber.d("Episode not found , returning null")
                return null
            }



            val skippable = episode?.skippable

            if(skippable.isNullOrEmpty()){
                Timber.d("Skippable is null or empty ,returning null")
                return null
            }else{
                Timber.d("Getting end skippable of :$skippable")

                // find returns the first "end" segment when an episode lists several.
                val endSkippable = skippable.find {
                    it.type.equals("end", ignoreCase = true)
                }
                if (endSkippable != null) {
                    Timber.d("Found end skippable : $endSkippable")
                } else {
                    Timber.d("end skippable not found ")
                }
                return endSkippable

            }

        }
    }

    /**
     * Null progress is never ended. With a segment, progress 1200 against begin 1180 gives true
     * and 1100 gives false.
     */
    fun isEnded(progressElement: ProgressElement?, endSkippable: StreamSkippable?):Boolean{
        Timber.d("checking is ended , progress Element : $progressElement, endSkippable : $endSkippable")
        if(progressElement==null){
            Timber.d("no progress, returning false")
            return false
        }

        if(endSkippable == null){
            Timber.d("no end skippable detectected ,using coefficient : ${endPercentageFloat}")
            // A result of 0.95 or more returns true; 0.94 returns false.
            val percentage = MovieProgressUtil.getProgressPercentageFloat(progressElement)
            Timber.d("movie progress percentage : $percentage")
            if(percentage >= endPercentageFloat){
                Timber.d("isEnded = true")
                return true
            }else{
                Timber.d("isEnded = false ")
                return false
            }
        }else{
            Timber.d("using end skippable : $endSkippable")
            // Missing values default to 0, so a segment without a begin counts any progress as
            // ended.
            val progressSecond = progressElement.second?:0
            val endStartSecond = endSkippable.begin?:0
            Timber.d("progress second : $progressSecond , endStart at : $endStartSecond")
            return progressSecond >= endStartSecond
        }

    }

}
