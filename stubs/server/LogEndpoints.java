import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * Stand-in endpoints: log jobs. The log centre opens an upload (createUpload, at ApiPath's base URL)
 * for a device of the known game, keeps the parts it takes per upload id (uploadPart, one 5 MiB
 * part a request, each checked against its number, offset and the total size) and tells which
 * parts it holds (resumeUpload). A file server answers HEAD and ranged GET for a file whose bytes
 * are computed from their offset.
 */
class LogEndpoints {

    static final int PART_SIZE = 5 * 1024 * 1024;

    /** The file served for the chunked download, and its length. */
    static final String DOWNLOAD_FILE = "cdn.gamehost.example/riversdk/patch.bin";
    static final int DOWNLOAD_SIZE = 3 * 1024 * 1024 - 1000;

    /** uploadPart's answer for a part sent with a token that is not the upload's current one. */
    static final int CODE_TOKEN_INVALID = 2;

    static class Upload {
        volatile String token;
        /** Part number -> bytes. */
        final Map<Integer, byte[]> parts = new TreeMap<>();
    }

    static final Map<String, Upload> UPLOADS = new ConcurrentHashMap<>();
    static final AtomicInteger NEXT_UPLOAD = new AtomicInteger(1);

    static void register(Map<String, Function<GameServer.Request, GameServer.Response>> routes) {
        routes.put("events.gamehost.example/createUpload", LogEndpoints::createUpload);
        routes.put("events.example/createUpload", LogEndpoints::createUpload);
        routes.put("logcenter.example/sdkLog/resumeUpload", LogEndpoints::resumeUpload);
        routes.put("logcenter.example/sdkLog/uploadPart", LogEndpoints::uploadPart);
        routes.put(DOWNLOAD_FILE, LogEndpoints::download);
    }

    /**
     * An empty uploadId opens a new upload; a known one gets a new token. Only a device of the known
     * game may upload.
     */
    static GameServer.Response createUpload(GameServer.Request request) {
        if (!LoginEndpoints.GAME_ID.equals(request.param("gameId")) || request.param("deviceId").isEmpty()) {
            return GameServer.Response.json("{\"code\":1,\"result\":1,\"msg\":\"ok\",\"data\":{\"isAllowed\":0}}");
        }
        String uploadId = request.param("uploadId");
        Upload upload;
        if (uploadId.isEmpty()) {
            uploadId = "log-" + NEXT_UPLOAD.getAndIncrement();
            upload = new Upload();
            UPLOADS.put(uploadId, upload);
        } else {
            upload = UPLOADS.get(uploadId);
            if (upload == null) {
                return fail("no upload " + uploadId);
            }
        }
        upload.token = UUID.randomUUID().toString();
        return GameServer.Response.json("{\"code\":1,\"result\":1,\"msg\":\"ok\",\"data\":{\"isAllowed\":1,\"token\":\""
                + upload.token + "\",\"uploadId\":\"" + uploadId + "\"}}");
    }

    /** The numbers of the parts held, e.g. "1,2". */
    static GameServer.Response resumeUpload(GameServer.Request request) {
        Upload upload = UPLOADS.get(request.param("uploadId"));
        if (upload == null) {
            return fail("no upload " + request.param("uploadId"));
        }
        List<String> numbers = new ArrayList<>();
        synchronized (upload) {
            for (Integer part : upload.parts.keySet()) {
                numbers.add(String.valueOf(part));
            }
        }
        return GameServer.Response.json("{\"code\":1,\"result\":1,\"msg\":\"ok\",\"data\":{\"parts\":\""
                + String.join(",", numbers) + "\"}}");
    }

    /**
     * Part n (1-based) must start at (n - 1) * 5 MiB (Content-Range), hold 5 MiB or the rest of
     * the file, and carry isLast=1 exactly when it ends the file; the last part is taken only when
     * all parts before it are held.
     */
    static GameServer.Response uploadPart(GameServer.Request request) {
        Upload upload = UPLOADS.get(request.param("uploadId"));
        if (upload == null) {
            return fail("no upload " + request.param("uploadId"));
        }
        if (!request.param("token").equals(upload.token)) {
            return GameServer.Response.json("{\"code\":" + CODE_TOKEN_INVALID + ",\"result\":0,\"msg\":\"token invalid\",\"data\":{}}");
        }
        int number;
        long size;
        long start;
        try {
            number = Integer.parseInt(request.param("partNumber"));
            size = Long.parseLong(request.param("size"));
            String range = String.valueOf(request.header("content-range"));
            start = Long.parseLong(range.substring("bytes ".length(), range.indexOf('-')));
        } catch (RuntimeException e) {
            return fail("bad part request: " + e);
        }
        byte[] body = request.file;
        long expectedStart = (long) (number - 1) * PART_SIZE;
        if (body == null || number < 1 || start != expectedStart) {
            return fail("part " + number + " must start at " + expectedStart + ", not " + start);
        }
        if (body.length != Math.min(PART_SIZE, size - expectedStart)) {
            return fail("part " + number + " holds " + body.length + " bytes");
        }
        boolean last = expectedStart + body.length == size;
        if (!request.param("isLast").equals(last ? "1" : "0")) {
            return fail("part " + number + " isLast=" + request.param("isLast"));
        }
        synchronized (upload) {
            if (last) {
                for (int i = 1; i < number; i++) {
                    if (!upload.parts.containsKey(i)) {
                        return fail("part " + i + " is missing");
                    }
                }
            }
            upload.parts.put(number, body);
        }
        return GameServer.Response.json("{\"code\":1,\"result\":1,\"msg\":\"ok\",\"data\":{\"part\":" + number + "}}");
    }

    /** HEAD gives the length; "Range: bytes=s-e" gives that slice (206). */
    static GameServer.Response download(GameServer.Request request) {
        byte[] content = downloadContent();
        GameServer.Response response = new GameServer.Response();
        response.contentType = "application/octet-stream";
        response.headers.put("Accept-Ranges", "bytes");
        String range = request.header("range");
        if (range == null || "HEAD".equals(request.method)) {
            response.body = content;
            return response;
        }
        try {
            String[] bounds = range.substring("bytes=".length()).split("-");
            // A suffix range such as "bytes=-500" leaves the first bound empty, so parsing fails
            // and the answer is 416, whereas HTTP range requests read it as the last 500 bytes. A
            // list of several ranges ("bytes=0-1,5-6") also fails to parse here and gets 416.
            int from = Integer.parseInt(bounds[0].trim());
            int to = bounds.length > 1 && !bounds[1].trim().isEmpty()
                    ? Math.min(Integer.parseInt(bounds[1].trim()), content.length - 1) : content.length - 1;
            if (from > to) {
                throw new IllegalArgumentException(range);
            }
            response.status = 206;
            response.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
            response.body = java.util.Arrays.copyOfRange(content, from, to + 1);
            return response;
        } catch (RuntimeException e) {
            GameServer.Response bad = GameServer.Response.status(416, "bad range " + range);
            bad.headers.put("Content-Range", "bytes */" + content.length);
            return bad;
        }
    }

    /** Byte i of the download is a mix of i, so every offset has its own value. */
    static byte[] downloadContent() {
        byte[] content = new byte[DOWNLOAD_SIZE];
        for (int i = 0; i < content.length; i++) {
            int x = i * 0x9E3779B1;
            x ^= x >>> 15;
            x *= 0x85EBCA6B;
            x ^= x >>> 13;
            content[i] = (byte) x;
        }
        return content;
    }

    static GameServer.Response fail(String msg) {
        return GameServer.Response.json("{\"code\":0,\"result\":0,\"msg\":\"" + msg.replace("\"", "'") + "\",\"data\":{}}");
    }
}
