import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NetTest {
    @Test
    public void codeComesBackFromTheServerAndOpenFailsWithoutIt() throws Exception {
        Emu.boot(); // Connector needs the emulator
        CodeServer server = CodeServer.start(1337);
        HttpConnection http = new HttpConnection();
        assertTrue(http.open("localhost", "/get_code?api_key=API_KEY&imei=123"));
        Emu.waitFor(() -> { http.update(); return http.isComplete(); }, 5000);
        assertEquals(200, http.statusCode);
        ByteStream body = new ByteStream();
        http.copyResponse(body);
        assertEquals(CodeServer.codeFor("123"), new String(body.buffer, 0, body.limit));
        http.setState(0);

        server.stop();
        assertFalse(new HttpConnection().open("localhost", "/get_code?api_key=API_KEY&imei=123"));
    }
}
