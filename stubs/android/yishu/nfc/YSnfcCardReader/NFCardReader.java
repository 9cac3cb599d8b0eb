/*
 * Stand-in for the yishu NFC ID-card reader SDK (outside code that cannot be had). Only the members
 * the app calls. The reader holds no card protocol: it relays the card to the decode server at the
 * host and port given by setTheServer, which drives the card and answers the holder's fields.
 *
 * Wire format: one TCP connection per read, UTF-8 text lines ending in '\n'.
 *   client -> server  "HELLO <tag id in hex>"
 *   server -> client  "APDU <hex>"            the client sends these bytes to the card (IsoDep.transceive)
 *   client -> server  "RESP <hex>"            the card's answer, or "RESP ERR <message>" when the card I/O failed
 *   server -> client  "PROGRESS <n>"          posted to the handler as 20000002 with obj Integer n
 *   server -> client  "CARD <json>"           last line: {"name","sex"(int),"ethnicity"(int),"birth","address","cardNo"}
 *                                             posted as 30000003 with obj IdentityCard
 *   server -> client  "FAIL <code> <text>"    last line: posted as 90000009, arg1 code, obj text
 * No connection to the server: 90000001. The connection closing without CARD/FAIL: 90000009, arg1 -1.
 */
package yishu.nfc.YSnfcCardReader;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import yishu.bluetooth.YSBluetoothCardReader.IdentityCard;

public class NFCardReader {
    public static final int READ_CARD_SUCCESS = 30000003;
    public static final int READ_CARD_FAILED = 90000009;
    public static final int READ_CARD_PROGRESS = 20000002;
    public static final int SERVER_CONNECT_FAILED = 90000001;
    private static final String TAG = "NFCardReader";

    private final Handler handler;
    private final Context context;
    private String host;
    private int port;
    private int logflag;

    public NFCardReader(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    public void setTheServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setlogflag(int flag) {
        this.logflag = flag;
    }

    /** Appends a line to files/nfccardreader.log when logging is on (setlogflag non-zero). */
    public synchronized void writeFile(String text) {
        if (logflag == 0) {
            return;
        }
        try (FileWriter w = new FileWriter(new File(context.getFilesDir(), "nfccardreader.log"), true)) {
            w.write(text + "\n");
        } catch (IOException e) {
            Log.e(TAG, "writeFile", e);
        }
    }

    /** True when the intent carries a tag the reader can talk to (IsoDep). */
    public Boolean isNFC(Intent intent) {
        return intent != null && isoDepOf(intent) != null;
    }

    public Boolean EnableSystemNFCMessage() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return adapter != null && adapter.isEnabled();
    }

    /** Reads the card on a worker thread; the result reaches the handler. */
    public void NFCreadCardFast(Intent intent) {
        final Parcelable p = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        final IsoDep isoDep = isoDepOf(intent);
        if (isoDep == null) {
            handler.obtainMessage(READ_CARD_FAILED, -1, 0, "no IsoDep tag").sendToTarget();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                readCard(((Tag) p).getId(), isoDep);
            }
        }).start();
    }

    private IsoDep isoDepOf(Intent intent) {
        Parcelable p = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        return p instanceof Tag ? IsoDep.get((Tag) p) : null;
    }

    private void readCard(byte[] tagId, IsoDep isoDep) {
        Socket socket = new Socket();
        try {
            try {
                socket.connect(new InetSocketAddress(host, port), 10000);
                socket.setSoTimeout(30000);
            } catch (IOException e) {
                writeFile("connect " + host + ":" + port + " failed: " + e);
                handler.obtainMessage(SERVER_CONNECT_FAILED).sendToTarget();
                return;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            send(out, "HELLO " + hex(tagId));
            String line;
            while ((line = in.readLine()) != null) {
                writeFile("<- " + line);
                if (line.startsWith("APDU ")) {
                    String answer;
                    try {
                        if (!isoDep.isConnected()) {
                            isoDep.connect();
                        }
                        answer = hex(isoDep.transceive(unhex(line.substring(5).trim())));
                    } catch (IOException e) {
                        answer = "ERR " + e.getMessage();
                    }
                    send(out, "RESP " + answer);
                } else if (line.startsWith("PROGRESS ")) {
                    handler.obtainMessage(READ_CARD_PROGRESS, Integer.valueOf(line.substring(9).trim())).sendToTarget();
                } else if (line.startsWith("CARD ")) {
                    JSONObject o = new JSONObject(line.substring(5));
                    IdentityCard card = new IdentityCard();
                    card.name = o.optString("name");
                    card.sex = o.optInt("sex");
                    card.ethnicity = o.optInt("ethnicity");
                    card.birth = o.optString("birth");
                    card.address = o.optString("address");
                    card.cardNo = o.optString("cardNo");
                    handler.obtainMessage(READ_CARD_SUCCESS, card).sendToTarget();
                    return;
                } else if (line.startsWith("FAIL ")) {
                    String[] parts = line.substring(5).split(" ", 2);
                    handler.obtainMessage(READ_CARD_FAILED, Integer.parseInt(parts[0]), 0,
                            parts.length > 1 ? parts[1] : "").sendToTarget();
                    return;
                }
            }
            handler.obtainMessage(READ_CARD_FAILED, -1, 0, "server closed the connection").sendToTarget();
        } catch (Exception e) {
            writeFile("read failed: " + e);
            handler.obtainMessage(READ_CARD_FAILED, -1, 0, String.valueOf(e.getMessage())).sendToTarget();
        } finally {
            try {
                socket.close();
                if (isoDep.isConnected()) {
                    isoDep.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    private void send(OutputStream out, String line) throws IOException {
        writeFile("-> " + line);
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b == null ? new byte[0] : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }

    private static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
