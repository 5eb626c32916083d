/*
 * Stand-in for androidx.tvprovider's PreviewChannelHelper, a library that no registry serves: it
 * reads and writes the launcher's channels and programs through the TvContract content provider.
 */
package androidx.tvprovider.media.tv;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class PreviewChannelHelper {
    private final Context context;

    public PreviewChannelHelper(Context context) {
        this.context = context;
    }

    public List<PreviewChannel> getAllChannels() {
        List<PreviewChannel> channels = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(TvContract.Channels.CONTENT_URI, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) channels.add(PreviewChannel.fromCursor(cursor));
        }
        return channels;
    }

    /**
     * Only the channel row is inserted. The library also stores the channel's logo after
     * inserting, and deletes the channel again if that fails; this stub does neither.
     */
    public long publishChannel(PreviewChannel channel) {
        return idOf(context.getContentResolver().insert(TvContract.Channels.CONTENT_URI, channel.toContentValues()));
    }

    public void updatePreviewChannel(long channelId, PreviewChannel channel) {
        context.getContentResolver().update(TvContract.buildChannelUri(channelId), channel.toContentValues(), null, null);
    }

    public long publishPreviewProgram(PreviewProgram program) {
        return idOf(context.getContentResolver().insert(TvContract.PreviewPrograms.CONTENT_URI, program.toContentValues()));
    }

    public long publishWatchNextProgram(WatchNextProgram program) {
        return idOf(context.getContentResolver().insert(TvContract.WatchNextPrograms.CONTENT_URI, program.toContentValues()));
    }

    public void updateWatchNextProgram(WatchNextProgram program, long programId) {
        context.getContentResolver().update(TvContract.buildWatchNextProgramUri(programId), program.toContentValues(), null, null);
    }

    private static long idOf(Uri uri) {
        if (uri == null) throw new IllegalArgumentException("The launcher refused the row");
        return ContentUris.parseId(uri);
    }
}
