import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** HTTP replies as the code server may send them, from a server in the test on the game's port 1337. */
public class HttpTest {
    private ServerSocket server;

    @Before
    public void listen() throws IOException {
        if (Emu.midlet == null) Emu.startGame();
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(1337));
        server.setSoTimeout(5000);
    }

    @After
    public void close() throws IOException {
        server.close();
    }

    /** Writes one piece of the reply, lets it arrive, then lets the connection take what is there. */
    private static void piece(OutputStream out, HttpConnection http, String s) throws Exception {
        out.write(s.getBytes("ISO-8859-1"));
        out.flush();
        Thread.sleep(100);
        http.update();
    }

    @Test
    public void replyInPiecesIsReadAcrossReadsUpToContentLength() throws Exception {
        HttpConnection http = new HttpConnection();
        assertTrue(http.open("localhost", "/get_code?api_key=API_KEY&imei=1"));
        try (Socket c = server.accept()) {
            OutputStream out = c.getOutputStream();
            piece(out, http, "HTTP/1.0 2");                 // status line cut in the middle,
            piece(out, http, "00 OK\r");                    // then between CR and LF
            piece(out, http, "\nContent-Le");               // a header cut in the middle
            piece(out, http, "ngth: 5\r\n\r\nab");          // the body cut short of its length
            assertFalse(http.isComplete());
            out.write("cde".getBytes("ISO-8859-1"));
            out.flush();
            Emu.waitFor(() -> { http.update(); return http.isComplete(); }, 5000);
            assertEquals(200, http.statusCode);
            ByteStream body = new ByteStream();
            http.copyResponse(body);
            assertEquals("abcde", new String(body.buffer, 0, body.limit));
            http.setState(0);
        }
    }

    @Test
    public void replyCutByTheServerClosingFailsTheRequest() throws Exception {
        HttpConnection http = new HttpConnection();
        assertTrue(http.open("localhost", "/get_code?api_key=API_KEY&imei=1"));
        try (Socket c = server.accept()) {
            piece(c.getOutputStream(), http, "HTTP/1.0 200 OK\r\n");
        }
        Emu.waitFor(() -> { http.update(); return http.state == 1; }, 5000); // failed, not waiting forever
    }

    /** Opens a request and sends its reply in two pieces, closing after the second; returns the body. */
    private String get(HttpConnection http, String first, String second) throws Exception {
        assertTrue(http.open("localhost", "/get_code?api_key=API_KEY&imei=1"));
        try (Socket c = server.accept()) {
            piece(c.getOutputStream(), http, first);
            assertFalse(http.isComplete());
            piece(c.getOutputStream(), http, second);
        }
        Emu.waitFor(() -> { http.update(); return http.isComplete(); }, 5000);
        ByteStream body = new ByteStream();
        http.copyResponse(body);
        http.setState(0);
        return new String(body.buffer, 0, body.limit);
    }

    @Test
    public void replyWithoutContentLengthEndsWhereTheServerCloses() throws Exception {
        HttpConnection http = new HttpConnection();
        assertEquals("ab", get(http, "HTTP/1.0 200 OK\r\nContent-Length: 2\r\n\r\na", "b"));
        // HTTP/1.0 style: no length, the body runs to the close; the length of the reply before is not kept
        assertEquals("abc", get(http, "HTTP/1.0 200 OK\r\n\r\nab", "c"));
    }

    @Test
    public void codeRequestAnsweredWithAnErrorKeepsTheCode() throws Exception {
        Emu.key(Emu.SOFT2);                                 // chapter select -> menu
        Emu.waitFor(() -> CommandRunner.top() == 4, 5000);
        for (int i = 0; i < 4; i++) Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);                                  // GameFont
        Emu.waitFor(() -> CommandRunner.top() == 17, 5000);
        MenuScreens.codeItem.text = "KEEP";
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);                                  // Get code
        Emu.waitFor(() -> CommandRunner.top() == 15, 5000);
        Emu.key(Emu.SOFT1);                                 // OK: the request goes out
        try (Socket c = server.accept()) {
            c.setSoTimeout(5000);
            c.getOutputStream().write("HTTP/1.0 404 Not Found\r\nContent-Length: 4\r\n\r\nNOPE".getBytes("ISO-8859-1"));
            InputStream in = c.getInputStream();
            while (in.read() >= 0) { }                      // the game closes once it has the reply
        }
        assertEquals("KEEP", MenuScreens.codeItem.text);
    }
}
