/*
 * Stand-in for androidx.tvprovider's WatchNextProgram, a library that no registry serves.
 */
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;

public final class WatchNextProgram extends BaseProgram {
    /**
     * Lists only six columns, where the library's projection holds every watch-next column. A
     * cursor queried with it fills only these fields through fromCursor.
     */
    public static final String[] PROJECTION = {
            TvContract.WatchNextPrograms._ID, TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID,
            TvContract.WatchNextPrograms.COLUMN_TITLE, TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE,
            TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS};

    private WatchNextProgram(ContentValues values) {
        super(values);
    }

    public static WatchNextProgram fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        for (String column : cursor.getColumnNames()) {
            int i = cursor.getColumnIndex(column);
            if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) values.put(column, cursor.getLong(i));
            else values.put(column, cursor.getString(i));
        }
        return new WatchNextProgram(values);
    }

    public static final class Builder extends BaseProgram.Builder<Builder> {
        public Builder() {
            super(new ContentValues());
        }

        public Builder(WatchNextProgram program) {
            super(new ContentValues(program.values));
        }

        public Builder setWatchNextType(int type) {
            values.put(TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, type);
            return this;
        }

        public Builder setLastEngagementTimeUtcMillis(long time) {
            values.put(TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, time);
            return this;
        }

        public WatchNextProgram build() {
            return new WatchNextProgram(values);
        }
    }
}
