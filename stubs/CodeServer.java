/*
 * Stand-in for the game's code server, which can't be had. It listens on a port of this machine
 * and answers "GET ...get_code?...&imei=X HTTP/1.x" with a code it computes from X; any other
 * request gets 404. Each connection gets one answer and is then closed.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.CRC32;

public final class CodeServer implements Runnable {

    private final ServerSocket server;
    private Thread thread;

    private CodeServer(int port) throws IOException {
        server = new ServerSocket(port);
    }

    /** Starts a server on the port, answering on a thread of its own. */
    public static CodeServer start(int port) throws IOException {
        CodeServer s = new CodeServer(port);
        s.thread = new Thread(s, "CodeServer");
        s.thread.setDaemon(true);
        s.thread.start();
        return s;
    }

    /** Stops listening and waits for the thread to end (the port is only released then). */
    public void stop() throws IOException, InterruptedException {
        server.close();
        thread.join();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1337;
        new CodeServer(port).run();
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                try {
                    answer(client);
                } finally {
                    client.close();
                }
            } catch (IOException e) {
                // closed by stop(), or one client failed
            }
        }
    }

    private static void answer(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        String request = readLine(in);
        // skip the headers up to the empty line
        String line;
        do {
            line = readLine(in);
        } while (line != null && line.length() > 0);

        String code = null;
        String[] parts = request == null ? new String[0] : request.split(" ");
        if (parts.length == 3 && parts[0].equals("GET") && parts[2].startsWith("HTTP/1.")) {
            int q = parts[1].indexOf("get_code?");
            if (q >= 0) {
                String imei = param(parts[1].substring(q + 9), "imei");
                if (imei != null) {
                    code = codeFor(imei);
                }
            }
        }

        String head;
        byte[] body;
        if (code != null) {
            head = "HTTP/1.0 200 OK";
            body = code.getBytes("US-ASCII");
        } else {
            head = "HTTP/1.0 404 Not Found";
            body = "not found".getBytes("US-ASCII");
        }
        OutputStream out = client.getOutputStream();
        out.write((head + "\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
        out.write(body);
        out.flush();
    }

    /** Value of the named query parameter, URL-decoded, or null. */
    private static String param(String query, String name) throws IOException {
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].startsWith(name + "=")) {
                return java.net.URLDecoder.decode(pairs[i].substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    /** 8 hex digits of the CRC-32 of the id, then a check character over them (base 36). */
    static String codeFor(String imei) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(imei.getBytes("UTF-8"));
        String hex = Long.toHexString(crc.getValue() | 0x100000000L).substring(1).toUpperCase();
        int sum = 0;
        for (int i = 0; i < hex.length(); i++) {
            sum = sum * 7 + Character.digit(hex.charAt(i), 16);
        }
        return hex + Character.toUpperCase(Character.forDigit(sum % 36, 36));
    }

    /** Reads one line ended by LF (a CR before it dropped), or null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        if (c == -1 && sb.length() == 0) {
            return null;
        }
        return sb.toString();
    }
}
