/*
 * Loopback stand-in for the yishu ID-card decode server (R.string.nfcreadcard_host/_port), which
 * cannot be had. It speaks the line protocol of the reader SDK stand-in (see NFCardReader): it
 * drives the card through the reader and decodes the holder's text record from what the card
 * answers. It holds no card data of its own.
 *
 * Card access: SELECT the text record (00A4000002 0101), then READ BINARY 00B0<offset>80 until
 * 256 bytes are read, a PROGRESS line after each read. The record is the ID card's text layout in
 * UTF-16LE, each field padded with spaces: name 30 bytes, sex 2 (code), ethnicity 4 (code),
 * birth 16 (yyyyMMdd), address 70, card number 36, then issuer and validity (not used).
 * A status other than 9000 ends the read with "FAIL <status as int> ..."; a card I/O error with
 * "FAIL -2 ...".
 */
package yishu.nfc.server;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DecodeServer {
    private static final int RECORD = 256;
    private static final int CHUNK = 0x80;

    private final ServerSocket socket;
    /** One entry per read: the tag id the reader said hello with, then the card number or the failure. */
    public final List<String> reads = Collections.synchronizedList(new ArrayList<String>());

    public DecodeServer(int port) throws IOException {
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread t = new Thread(this::accept, "yishu-decode");
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try (Socket s = socket.accept()) {
                serve(s);
            } catch (IOException e) {
                // closed, or the reader went away
            }
        }
    }

    private void serve(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = s.getOutputStream();
        String hello = in.readLine();
        if (hello == null || !hello.startsWith("HELLO ")) {
            return;
        }
        String tagId = hello.substring(6).trim();
        try {
            apdu(in, out, "00A40000020101");
            ByteArrayOutputStream record = new ByteArrayOutputStream();
            while (record.size() < RECORD) {
                record.write(apdu(in, out, String.format("00B0%04X%02X", record.size(), CHUNK)));
                send(out, "PROGRESS " + record.size() * 100 / RECORD);
            }
            JSONObject card = decode(record.toByteArray());
            reads.add(tagId + " " + card.getString("cardNo"));
            send(out, "CARD " + card);
        } catch (CardException e) {
            reads.add(tagId + " FAIL " + e.code);
            send(out, "FAIL " + e.code + " " + e.getMessage());
        } catch (Exception e) {
            reads.add(tagId + " FAIL -3");
            send(out, "FAIL -3 " + e.getMessage());
        }
    }

    /** Sends one command through the reader; returns the answer's data when the status is 9000. */
    private byte[] apdu(BufferedReader in, OutputStream out, String command) throws IOException, CardException {
        send(out, "APDU " + command);
        String line = in.readLine();
        if (line == null || !line.startsWith("RESP ")) {
            throw new IOException("reader gone");
        }
        String resp = line.substring(5).trim();
        if (resp.startsWith("ERR")) {
            throw new CardException(-2, "card I/O failed: " + resp.substring(3).trim());
        }
        if (resp.length() < 4 || !resp.endsWith("9000")) {
            int sw = resp.length() < 4 ? -1 : Integer.parseInt(resp.substring(resp.length() - 4), 16);
            throw new CardException(sw, "card refused " + command.substring(0, 4));
        }
        byte[] data = new byte[(resp.length() - 4) / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(resp.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    private static JSONObject decode(byte[] r) throws Exception {
        JSONObject o = new JSONObject();
        o.put("name", field(r, 0, 30));
        o.put("sex", Integer.parseInt(field(r, 30, 2)));
        o.put("ethnicity", Integer.parseInt(field(r, 32, 4)));
        o.put("birth", field(r, 36, 16));
        o.put("address", field(r, 52, 70));
        o.put("cardNo", field(r, 122, 36));
        return o;
    }

    private static String field(byte[] r, int off, int len) {
        return new String(r, off, len, StandardCharsets.UTF_16LE).trim();
    }

    private static void send(OutputStream out, String line) throws IOException {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static class CardException extends Exception {
        final int code;

        CardException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
