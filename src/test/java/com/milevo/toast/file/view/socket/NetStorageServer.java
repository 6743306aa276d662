/*
 * Starts one of four file servers over a local folder, chosen by protocol name, on a free loopback
 * port, and wraps its shutdown in a Closeable. start gets the port by briefly binding port 0, then
 * hands it to the matching builder; any name not matched falls to WebDAV. The WebDAV handler maps
 * each request path onto the root folder and writes multistatus XML through entry. deleteTree
 * removes folders depth-first and also clears SMB's temp folder on close.
 */
package com.milevo.toast.file.view.socket;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A network storage server on 127.0.0.1 over a folder, for user "user" with password "pw": FTP (Apache FtpServer),
 * SFTP (Apache MINA SSHD), WebDAV (a small handler on the JDK's HTTP server) or SMB (Debian's smbd as a plain
 * process, share "share"). Closing it stops the server.
 */
final class NetStorageServer implements Closeable {
    /**
     * The single set of credentials every protocol accepts, and which the tests' clients log in
     * with.
     */
    static final String USER = "user";
    static final String PASSWORD = "pw";

    /**
     * The port the chosen server listens on, which clients connect to.
     */
    final int port;
    /**
     * The protocol-specific shutdown that close runs.
     */
    private final Closeable stop;

    private NetStorageServer(int port, Closeable stop) {
        this.port = port;
        this.stop = stop;
    }

    @Override
    public void close() throws IOException {
        stop.close();
    }

    static NetStorageServer start(String protocol, File root) throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port; the socket is closed at once so the chosen
        // server can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        switch (protocol) {
            case "FTP":
                return new NetStorageServer(port, ftp(port, root));
            case "SFTP":
                return new NetStorageServer(port, sftp(port, root));
            case "SMB":
                return new NetStorageServer(port, smb(port, root));
            // Every name other than FTP, SFTP and SMB gets the WebDAV server.
            default:
                return new NetStorageServer(port, webDav(port, root));
        }
    }

    /**
     * Binds an FTP listener to loopback on the given port, registers one user whose home directory
     * is root, starts the server and returns its stop method as the Closeable.
     */
    private static Closeable ftp(int port, File root) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(root.getAbsolutePath());
        // WritePermission lets the user upload, delete and rename; without it the user could only
        // read.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        return server::stop;
    }

    private static Closeable sftp(int port, File root) throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(port);
        // The host key is generated with the EC algorithm when the server needs one.
        SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider();
        keys.setAlgorithm("EC");
        server.setKeyPairProvider(keys);
        // Accepts only the fixed user and password pair; any other login fails.
        server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // Every session is rooted at the folder, so client paths resolve inside root.
        server.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        server.start();
        // SshServer is itself Closeable, so closing it stops the server.
        return server;
    }

    /** smbd maps "user" to root, whose Samba password lives in a passdb of its own under a temp folder. */
    private static Closeable smb(int port, File root) throws Exception {
        File dir = Files.createTempDirectory("smbd").toFile();
        File conf = new File(dir, "smb.conf");
        String d = dir.getAbsolutePath();
        // The map line ties the client name "user" to the Unix account root.
        Files.write(new File(dir, "users.map").toPath(), ("root = " + USER + "\n").getBytes(StandardCharsets.UTF_8));
        // Every directory smbd writes to points into the temp folder, and it binds only to
        // loopback on the chosen port, with printing turned off. The single share "share" is the
        // root folder, writable.
        Files.write(conf.toPath(), ("[global]\nsmb ports = " + port + "\ninterfaces = lo\nbind interfaces only = yes\n"
                + "lock directory = " + d + "\nstate directory = " + d + "\ncache directory = " + d + "\n"
                + "pid directory = " + d + "\nprivate dir = " + d + "\nncalrpc dir = " + d + "\n"
                + "passdb backend = tdbsam:" + d + "/passdb.tdb\nusername map = " + d + "/users.map\n"
                + "log file = " + d + "/log\nload printers = no\ndisable spoolss = yes\n"
                + "[share]\npath = " + root.getAbsolutePath() + "\nread only = no\n").getBytes(StandardCharsets.UTF_8));
        // -s makes smbpasswd read the password twice from standard input, and -a adds root to the
        // passdb named in this config.
        Process passwd = new ProcessBuilder("smbpasswd", "-c", conf.getPath(), "-s", "-a", "root").redirectErrorStream(true).start();
        passwd.getOutputStream().write((PASSWORD + "\n" + PASSWORD + "\n").getBytes(StandardCharsets.UTF_8));
        passwd.getOutputStream().close();
        // Waits until the password is stored before smbd starts.
        passwd.waitFor();
        // Without --no-process-group smbd starts a session of its own, so its exit signals only its own processes.
        Process smbd = new ProcessBuilder("smbd", "--foreground", "-s", conf.getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "out")).start();
        // Polls for up to 600 × 100 ms = 60 seconds until a connection succeeds; if none does, the
        // loop ends and the server is returned anyway.
        for (int i = 0; i < 600; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        // smbd is ended and waited for before its temp folder is deleted, so nothing is still
        // writing into it.
        return () -> {
            smbd.destroy();
            try {
                smbd.waitFor();
            } catch (InterruptedException ignored) {
            }
            deleteTree(dir);
        };
    }

    /** PROPFIND, GET, PUT, DELETE, MKCOL and MOVE over the folder, behind basic authentication. */
    private static Closeable webDav(int port, File root) throws IOException {
        // A backlog of 0 leaves the queue length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One handler serves every path; any exception becomes a 500, and the exchange is closed
        // in every case.
        server.createContext("/", exchange -> {
            try {
                serveDav(exchange, root);
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        }).setAuthenticator(new BasicAuthenticator("dav") {
            @Override
            public boolean checkCredentials(String user, String password) {
                return USER.equals(user) && PASSWORD.equals(password);
            }
        });
        // A thread per request, as a WebDAV server serves: a download asks for the file's size while its body streams.
        java.util.concurrent.ExecutorService threads = java.util.concurrent.Executors.newCachedThreadPool();
        server.setExecutor(threads);
        server.start();
        return () -> {
            server.stop(0);
            // shutdownNow interrupts threads still serving a request after the server has stopped
            // accepting new ones.
            threads.shutdownNow();
        };
    }

    private static void serveDav(HttpExchange exchange, File root) throws IOException, URISyntaxException {
        // The request path is joined under root, so "/" maps to root itself.
        String path = exchange.getRequestURI().getPath();
        File file = new File(root, path);
        switch (exchange.getRequestMethod()) {
            case "PROPFIND":
                if (!file.exists()) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">");
                entry(xml, path, file);
                File[] children = file.listFiles();
                // A Depth of "0" lists only the resource itself; any other value, or no header,
                // adds one level of children. Plain files give null from listFiles and list alone.
                if (children != null && !"0".equals(exchange.getRequestHeaders().getFirst("Depth"))) {
                    for (File child : children) {
                        // A slash is added only when needed: path "/docs" with child "a.txt" gives
                        // "/docs/a.txt", and "/" with it gives "/a.txt".
                        entry(xml, (path.endsWith("/") ? path : path + "/") + child.getName(), child);
                    }
                }
                byte[] body = xml.append("</D:multistatus>").toString().getBytes(StandardCharsets.UTF_8);
                // 207 Multi-Status, sent with the exact byte length of the XML.
                exchange.sendResponseHeaders(207, body.length);
                exchange.getResponseBody().write(body);
                return;
            case "GET":
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                // The length is known before the body is streamed, so the client gets a
                // Content-Length.
                exchange.sendResponseHeaders(200, file.length());
                Files.copy(file.toPath(), exchange.getResponseBody());
                return;
            case "PUT":
                // Overwrites an existing file; a missing parent folder makes the copy throw, which
                // the handler turns into 500.
                Files.copy(exchange.getRequestBody(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                exchange.sendResponseHeaders(201, -1);
                return;
            case "MKCOL":
                // mkdir fails when the folder exists or its parent is missing, and both give 405.
                exchange.sendResponseHeaders(file.mkdir() ? 201 : 405, -1);
                return;
            case "DELETE":
                // The status reflects only whether the top entry was deleted: a missing path gives
                // 404.
                exchange.sendResponseHeaders(deleteTree(file) ? 204 : 404, -1);
                return;
            case "MOVE":
                // Destination is a full URI; only its path is used, joined under root like the
                // source path.
                File target = new File(root, URI.create(exchange.getRequestHeaders().getFirst("Destination")).getPath());
                exchange.sendResponseHeaders(file.renameTo(target) ? 201 : 409, -1);
                return;
            default:
                exchange.sendResponseHeaders(405, -1);
        }
    }

    private static void entry(StringBuilder xml, String path, File file) throws URISyntaxException {
        // A new formatter on every call means no instance is shared between the pool's threads; US
        // locale and GMT give English day and month names in the HTTP date form.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The four-argument URI constructor percent-encodes the path, so "/my file.txt" becomes
        // "/my%20file.txt". Folders get a collection resourcetype and no content length.
        xml.append("<D:response><D:href>").append(new URI(null, null, path, null).toASCIIString())
                .append("</D:href><D:propstat><D:prop><D:resourcetype>").append(file.isDirectory() ? "<D:collection/>" : "")
                .append("</D:resourcetype>").append(file.isDirectory() ? "" : "<D:getcontentlength>" + file.length() + "</D:getcontentlength>")
                .append("<D:getlastmodified>").append(format.format(new Date(file.lastModified())))
                .append("</D:getlastmodified></D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>");
    }

    /**
     * Children go first because File.delete fails on a folder that isn't empty. The result is only
     * the top entry's delete, so a failure among the children shows up only through it.
     */
    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        return file.delete();
    }
}
