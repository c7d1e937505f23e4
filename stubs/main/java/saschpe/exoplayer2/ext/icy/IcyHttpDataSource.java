/*
 * Reads an ICY stream through OkHttp in one pass: open fixes metaInterval from the icy-metaint
 * header, and read then serves at most untilMeta audio bytes per call, stepping over one metadata
 * block (a length byte times 16 bytes) whenever untilMeta reaches zero.
 */
package saschpe.exoplayer2.ext.icy;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the ICY extension of ExoPlayer, which no reachable registry serves: an HTTP source
 * over OkHttp that asks for ICY metadata ("Icy-MetaData: 1"), reports the icy- headers, takes the
 * metadata block out after every icy-metaint bytes of audio and reports each StreamTitle, read as
 * ISO-8859-1. It hands ExoPlayer no response headers, so ExoPlayer does not strip the blocks again.
 */
public class IcyHttpDataSource extends BaseDataSource {

    public interface IcyHeadersListener {
        void onIcyHeaders(IcyHeaders icyHeaders);
    }

    public interface IcyMetadataListener {
        void onIcyMetaData(IcyMetadata icyMetadata);
    }

    /**
     * The response's icy- headers, by lower-case name.
     */
    public static class IcyHeaders {
        public final Map<String, String> headers;

        IcyHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }

    public static class IcyMetadata {
        private final String streamTitle;

        IcyMetadata(String streamTitle) {
            this.streamTitle = streamTitle;
        }

        public String getStreamTitle() {
            return streamTitle;
        }
    }

    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);

    private final OkHttpClient client;
    private final String userAgent;
    private final IcyHeadersListener headersListener;
    private final IcyMetadataListener metadataListener;
    private Response response;
    private DataInputStream stream;
    private Uri uri;
    /**
     * Audio bytes between two metadata blocks, or 0 when the stream carries none.
     */
    private int metaInterval;
    private int untilMeta;

    IcyHttpDataSource(OkHttpClient client, String userAgent, IcyHeadersListener headersListener, IcyMetadataListener metadataListener) {
        super(true);
        this.client = client;
        this.userAgent = userAgent;
        this.headersListener = headersListener;
        this.metadataListener = metadataListener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        transferInitializing(dataSpec);
        // The request carries no Range header, so dataSpec.position and length are ignored and the
        // stream always starts from its beginning with unknown length, unlike ExoPlayer's own HTTP
        // sources, which ask for the range from the position.
        Request.Builder request = new Request.Builder().url(uri.toString());
        for (Map.Entry<String, String> header : dataSpec.httpRequestHeaders.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        request.header("Icy-MetaData", "1");
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        Response opened = client.newCall(request.build()).execute();
        if (!opened.isSuccessful()) {
            opened.close();
            throw new HttpDataSource.HttpDataSourceException("HTTP " + opened.code(), dataSpec, HttpDataSource.HttpDataSourceException.TYPE_OPEN);
        }
        Map<String, String> icy = new HashMap<>();
        for (String name : opened.headers().names()) {
            if (name.toLowerCase(Locale.US).startsWith("icy-")) {
                icy.put(name.toLowerCase(Locale.US), opened.header(name));
            }
        }
        if (headersListener != null) {
            headersListener.onIcyHeaders(new IcyHeaders(icy));
        }
        metaInterval = icy.containsKey("icy-metaint") ? Integer.parseInt(icy.get("icy-metaint").trim()) : 0;
        untilMeta = metaInterval;
        response = opened;
        stream = new DataInputStream(opened.body().byteStream());
        transferStarted(dataSpec);
        return C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        if (metaInterval > 0 && untilMeta == 0) {
            int blocks = stream.read();
            if (blocks < 0) {
                return C.RESULT_END_OF_INPUT;
            }
            byte[] metadata = new byte[blocks * 16];
            stream.readFully(metadata);
            Matcher title = STREAM_TITLE.matcher(new String(metadata, "ISO-8859-1"));
            if (title.find() && metadataListener != null) {
                metadataListener.onIcyMetaData(new IcyMetadata(title.group(1)));
            }
            untilMeta = metaInterval;
        }
        int read = stream.read(buffer, offset, metaInterval > 0 ? Math.min(length, untilMeta) : length);
        if (read < 0) {
            return C.RESULT_END_OF_INPUT;
        }
        untilMeta -= read;
        bytesTransferred(read);
        return read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() {
        if (response != null) {
            response.close();
            response = null;
            transferEnded();
        }
    }
}
