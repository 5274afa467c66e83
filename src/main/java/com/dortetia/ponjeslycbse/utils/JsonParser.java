package com.dortetia.ponjeslycbse.utils;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Talks to the school's web server. Every call is a POST and every answer is one JSON object.
 * The map values are sent as text (String.valueOf), so Integer values work as well.
 */
public class JsonParser {

    private static final String BOUNDARY = "----PonjeslyFormBoundary7MA4YWxk";
    private static final String LINE_END = "\r\n";

    /**
     * Posts the map as form fields (application/x-www-form-urlencoded) and returns the parsed
     * answer, or null when the server sends nothing back.
     */
    public static JSONObject readJsonFromUrl(String url, Map<String, ?> params) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            body.append('=');
            body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        byte[] data = body.toString().getBytes("UTF-8");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try {
            conn.getOutputStream().write(data);
            conn.getOutputStream().close();
            return readAnswer(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Posts the map and the picture as multipart/form-data. The picture goes as the JPEG part
     * "image" (file name "image.jpg"); with no picture only the fields are sent.
     */
    public static JSONObject uploadstudent(String url, Map<String, Object> params, Bitmap bitmap) throws IOException, JSONException {
        HttpURLConnection conn = openMultipart(url);
        try {
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            writeFields(out, params);
            if (bitmap != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                writeFilePart(out, "image", "image.jpg", "image/jpeg", bytes.toByteArray());
            }
            out.writeBytes("--" + BOUNDARY + "--" + LINE_END);
            out.close();
            return readAnswer(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Posts the map and the file as multipart/form-data. The file goes as the part "file" under
     * the given name, its type guessed from the path; with no file only the fields are sent.
     */
    public static JSONObject uploadfile(String url, Map<String, Object> params, File file, String filepath, String filename) throws IOException, JSONException {
        HttpURLConnection conn = openMultipart(url);
        try {
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            writeFields(out, params);
            if (file != null) {
                String type = URLConnection.guessContentTypeFromName(filepath);
                if (type == null) {
                    type = "application/octet-stream";
                }
                writeFilePart(out, "file", filename, type, readAll(new FileInputStream(file)));
            }
            out.writeBytes("--" + BOUNDARY + "--" + LINE_END);
            out.close();
            return readAnswer(conn);
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection openMultipart(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        return conn;
    }

    private static void writeFields(DataOutputStream out, Map<String, Object> params) throws IOException {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            out.writeBytes("--" + BOUNDARY + LINE_END);
            out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
            out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
            out.write(String.valueOf(entry.getValue()).getBytes("UTF-8"));
            out.writeBytes(LINE_END);
        }
    }

    private static void writeFilePart(DataOutputStream out, String name, String filename, String type, byte[] data) throws IOException {
        out.writeBytes("--" + BOUNDARY + LINE_END);
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"");
        out.write(filename.getBytes("UTF-8"));
        out.writeBytes("\"" + LINE_END);
        out.writeBytes("Content-Type: " + type + LINE_END + LINE_END);
        out.write(data);
        out.writeBytes(LINE_END);
    }

    private static JSONObject readAnswer(HttpURLConnection conn) throws IOException, JSONException {
        String text = new String(readAll(conn.getInputStream()), "UTF-8").trim();
        if (text.isEmpty()) {
            return null;
        }
        return new JSONObject(text);
    }

    /** Reads the stream to its end and closes it, also when a read fails. */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }
}
