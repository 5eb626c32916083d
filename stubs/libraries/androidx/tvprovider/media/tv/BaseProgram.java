/*
 * Stand-in for androidx.tvprovider's program builders, a library that no registry serves: the
 * setters the app calls, writing the TvContract program columns.
 */
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.media.tv.TvContentRating;
import android.media.tv.TvContract;
import android.net.Uri;

abstract class BaseProgram {
    final ContentValues values;

    BaseProgram(ContentValues values) {
        this.values = values;
    }

    public long getId() {
        Long id = values.getAsLong(TvContract.PreviewPrograms._ID);
        return id == null ? -1 : id;
    }

    public String getContentId() {
        return values.getAsString(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID);
    }

    public String getTitle() {
        return values.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE);
    }

    public ContentValues toContentValues() {
        ContentValues copy = new ContentValues(values);
        copy.remove(TvContract.PreviewPrograms._ID);
        return copy;
    }

    @SuppressWarnings("unchecked")
    abstract static class Builder<T extends Builder<T>> {
        final ContentValues values;

        Builder(ContentValues values) {
            this.values = values;
        }

        public T setContentId(String contentId) {
            values.put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, contentId);
            return (T) this;
        }

        public T setTitle(String title) {
            values.put(TvContract.PreviewPrograms.COLUMN_TITLE, title);
            return (T) this;
        }

        /**
         * A null Uri throws here, while the library's setter stores null for a null Uri.
         */
        public T setType(int type) {
            values.put(TvContract.PreviewPrograms.COLUMN_TYPE, type);
            return (T) this;
        }

        public T setDescription(String description) {
            values.put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description);
            return (T) this;
        }

        public T setReleaseDate(String releaseDate) {
            values.put(TvContract.PreviewPrograms.COLUMN_RELEASE_DATE, releaseDate);
            return (T) this;
        }

        public T setDurationMillis(int duration) {
            values.put(TvContract.PreviewPrograms.COLUMN_DURATION_MILLIS, duration);
            return (T) this;
        }

        public T setLastPlaybackPositionMillis(int position) {
            values.put(TvContract.PreviewPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, position);
            return (T) this;
        }

        public T setPosterArtUri(Uri uri) {
            values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, uri == null ? null : uri.toString());
            return (T) this;
        }

        public T setPosterArtAspectRatio(int ratio) {
            values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, ratio);
            return (T) this;
        }

        /**
         * A null array throws and an empty array stores an empty string; the library's setter
         * stores null for both.
         */
        public T setContentRatings(TvContentRating[] ratings) {
            StringBuilder flat = new StringBuilder();
            for (TvContentRating rating : ratings) flat.append(flat.length() == 0 ? "" : ",").append(rating.flattenToString());
            values.put(TvContract.PreviewPrograms.COLUMN_CONTENT_RATING, flat.toString());
            return (T) this;
        }

        public T setIntentUri(Uri uri) {
            values.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, uri.toString());
            return (T) this;
        }
    }
}
