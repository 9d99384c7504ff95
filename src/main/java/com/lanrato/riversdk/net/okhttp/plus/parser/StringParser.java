package com.lanrato.riversdk.net.okhttp.plus.parser;

import java.io.IOException;

import okhttp3.Response;

/**
 * Reads the whole response body as text, in the charset of its Content-Type (UTF-8 by default).
 */
public class StringParser implements Parser<String> {

    @Override
    public String parse(Response response) throws IOException {
        // Reads the whole body into memory; a body can be consumed only once.
        return response.body().string();
    }
}
