/* Stand-in for sardine-android (WebDAV client, not served here): the members WebDavConnection calls, on OkHttp. */
package com.thegrizzlylabs.sardineandroid.impl;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;
import com.thegrizzlylabs.sardineandroid.impl.handler.VoidResponseHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpSardine implements Sardine {
    private static final String DAV = "DAV:";
    /**
     * Only resource type, length and modification date are asked for; the library's list requests
     * allprop.
     */
    private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<D:propfind xmlns:D=\"DAV:\"><D:prop><D:resourcetype/><D:getcontentlength/>"
            + "<D:getlastmodified/></D:prop></D:propfind>";

    private final OkHttpClient client;

    public OkHttpSardine(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public List<DavResource> list(String url) throws IOException {
        return list(url, 1);
    }

    @Override
    public List<DavResource> list(String url, int depth) throws IOException {
        Request request = new Request.Builder().url(url)
                .header("Depth", depth < 0 ? "infinity" : String.valueOf(depth))
                .method("PROPFIND", RequestBody.create(MediaType.parse("text/xml"), PROPFIND_BODY))
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new SardineException("PROPFIND " + url, response.code(), response.message());
            }
            return parseMultistatus(response.body().byteStream());
        }
    }

    private static List<DavResource> parseMultistatus(InputStream body) throws IOException {
        List<DavResource> resources = new ArrayList<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(body);
            NodeList responses = document.getElementsByTagNameNS(DAV, "response");
            for (int i = 0; i < responses.getLength(); i++) {
                Element response = (Element) responses.item(i);
                String href = text(response, "href");
                String length = text(response, "getcontentlength");
                String modified = text(response, "getlastmodified");
                boolean directory = response.getElementsByTagNameNS(DAV, "collection").getLength() > 0;
                resources.add(new DavResource(href, parseDate(modified),
                        length == null || length.isEmpty() ? -1L : Long.valueOf(length.trim()), directory));
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Invalid PROPFIND response", e);
        }
        return resources;
    }

    private static String text(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS(DAV, localName);
        Node node = nodes.getLength() > 0 ? nodes.item(0) : null;
        return node == null ? null : node.getTextContent().trim();
    }

    private static Date parseDate(String value) {
        if (value == null) {
            return null;
        }
        // Only this RFC 1123 pattern is tried and other date forms give null; the library tries
        // several formats in turn.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(value);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    @Override
    public InputStream get(String url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).get().build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new SardineException("GET " + url, response.code(), response.message());
        }
        return response.body().byteStream();
    }

    @Override
    public void delete(String url) throws IOException {
        execute(new Request.Builder().url(url).delete().build());
    }

    @Override
    public void createDirectory(String url) throws IOException {
        execute(new Request.Builder().url(url).method("MKCOL", null).build());
    }

    @Override
    public void move(String sourceUrl, String destinationUrl) throws IOException {
        execute(new Request.Builder().url(sourceUrl).method("MOVE", null)
                .header("DESTINATION", HttpUrl.get(destinationUrl).toString())
                .header("OVERWRITE", "T").build());
    }

    @Override
    public boolean exists(String url) throws IOException {
        Request request = new Request.Builder().url(url).header("Depth", "0")
                .method("PROPFIND", RequestBody.create(MediaType.parse("text/xml"), PROPFIND_BODY)).build();
        try (Response response = client.newCall(request).execute()) {
            // Any failing status gives false here; the library answers false only for 404 and
            // throws on other errors.
            return response.isSuccessful();
        }
    }

    private void execute(Request request) throws IOException {
        new VoidResponseHandler().handleResponse(client.newCall(request).execute());
    }
}
