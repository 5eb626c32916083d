/*
 * Stand-in for androidx.tvprovider's PreviewChannel, a library that no registry serves: a
 * launcher channel as the TvContract.Channels columns hold it.
 */
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

public final class PreviewChannel {
    private final ContentValues values;

    private PreviewChannel(ContentValues values) {
        this.values = values;
    }

    public long getId() {
        Long id = values.getAsLong(TvContract.Channels._ID);
        return id == null ? -1 : id;
    }

    public String getInternalProviderId() {
        return values.getAsString(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID);
    }

    public CharSequence getDisplayName() {
        return values.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME);
    }

    public boolean isBrowsable() {
        Integer browsable = values.getAsInteger(TvContract.Channels.COLUMN_BROWSABLE);
        return browsable != null && browsable == 1;
    }

    public ContentValues toContentValues() {
        ContentValues copy = new ContentValues(values);
        copy.remove(TvContract.Channels._ID);
        copy.put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW);
        return copy;
    }

    static PreviewChannel fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        for (String column : cursor.getColumnNames()) {
            int i = cursor.getColumnIndex(column);
            if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) values.put(column, cursor.getLong(i));
            else values.put(column, cursor.getString(i));
        }
        return new PreviewChannel(values);
    }

    public static final class Builder {
        private final ContentValues values;

        public Builder() {
            values = new ContentValues();
        }

        public Builder(PreviewChannel channel) {
            values = new ContentValues(channel.values);
        }

        public Builder setInternalProviderId(String id) {
            values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, id);
            return this;
        }

        /** Kept for the builder's callers; the stand-in does not upload the logo's bytes. */
        public Builder setLogo(Uri logo) {
            return this;
        }

        public Builder setAppLinkIntentUri(Uri uri) {
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, uri.toString());
            return this;
        }

        public Builder setDisplayName(CharSequence name) {
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, name.toString());
            return this;
        }

        public Builder setDescription(CharSequence description) {
            values.put(TvContract.Channels.COLUMN_DESCRIPTION, description.toString());
            return this;
        }

        public PreviewChannel build() {
            return new PreviewChannel(values);
        }
    }
}
