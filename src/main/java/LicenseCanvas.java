/*
 * Shows a full-screen status message while validateLicense decides whether this launch needs a
 * server check. It reads a stored record holding a licensed flag, a launch counter and a grace
 * counter. It then either counts the launch or asks the server through fetchLicenseStatus, writes
 * the record back and returns the result code. The counters and flag are static and shared by
 * every instance, and the constructor must run first because it sets the MIDlet, check frequency
 * and grace limit that validateLicense reads.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class LicenseCanvas extends Canvas {

    private byte clientId;
    private int gameId;
    private String baseUrl;
    private String userId;
    private String version;
    private int width;
    private int height;
    private String message;
    private int checkFrequency = 10;  // default: validate every 10th launch
    private int pendingResult = 0;    // result of the last validation
    private static Game_BugsBunnyRR midlet;
    private static boolean licensed = false;
    private static int failCount = 0;  // launches since last validation
    private static int retryCount = 0; // grace runs used so far
    private static int graceRuns = 1; // max grace retries before blocking
    private static boolean demoMode = false;

    public LicenseCanvas(String baseUrl, int gameId, byte clientId,
            String userId, String version, Game_BugsBunnyRR app) {
        this.baseUrl = baseUrl;
        this.gameId = gameId;
        this.clientId = clientId;
        this.userId = userId;
        this.version = version;
        midlet = app;
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        message = "";

        // Both limits come from application properties; a null value keeps the field default, and
        // text that is not a number throws NumberFormatException from the constructor.
        String freqStr = midlet.readAppProperty("Glu-Mrc-Check-Frequency", "10");
        if (freqStr != null) {
            checkFrequency = Integer.parseInt(freqStr);
        }
        String graceStr = midlet.readAppProperty("Glu-Mrc-Grace-Runs-Allowed", "1");
        if (graceStr != null) {
            graceRuns = Integer.parseInt(graceStr);
        }

        // Makes this canvas current so showMessage can paint on it.
        Display.getDisplay(midlet).setCurrent(this);
    }

    public final int validateLicense() {
        // A version string equal to "128" selects the demo wording.
        if (version.equals("128")) {
            showMessage("Validating Demo...");
        } else {
            showMessage("Validating License...");
        }
        try {
            // demoMode is set only when record store 3 has no record, which forces a server check
            // below; if reading throws, the static values are left as they were.
            demoMode = false;
            if (GameEngine.hasRecord(3)) {
                // Record layout: three ints holding licensed (non-zero means true), the launch
                // counter and the grace counter, matching the write below.
                byte[] data = GameEngine.readRecord(3, 1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                licensed = dis.readInt() != 0;
                failCount = dis.readInt();
                retryCount = dis.readInt();
                dis.close();
                bais.close();
            } else {
                licensed = false;
                failCount = 0;
                demoMode = true;
                retryCount = 0;
            }
        } catch (Exception e) {
        }

        pendingResult = 0;
        // The launch is only counted, without contacting the server, when not licensed, a record
        // existed and failCount is below checkFrequency. With a frequency of 10 and failCount
        // reset to 1, nine launches raise it to 10, and the launch that finds 10 queries the
        // server.
        boolean shouldValidate = !licensed && !demoMode && failCount < checkFrequency;
        if (shouldValidate) {
            failCount++;
        } else {
            pendingResult = fetchLicenseStatus();
            switch (pendingResult) {
                case -1: // Server could not be reached
                    // Outside featureFlags[2] mode an unreachable server still sets licensed, and
                    // the result becomes 0 for the first graceRuns failures; with graceRuns 1 the
                    // first gives 0 and the second returns -1. retryCount is reset only when no
                    // record exists.
                    if (!GameEngine.featureFlags[2]) {
                        retryCount++; // Increase retry count
                        // Grant a grace run while the allowed number is not exceeded
                        if (retryCount <= graceRuns) {
                            pendingResult = 0;
                        }
                        licensed = true;
                    }
                    break;
                case 1:
                    failCount = checkFrequency + 1; // Force validation at next startup
                    break;
                default:
                    // Any other answer, such as 0, 2, 6001, 6002 or 3, clears the license and
                    // restarts the launch counter at 1.
                    licensed = false;
                    failCount = 1;
                    break;
            }
        }

        // Writes back the same three-int layout read above, so the next launch resumes from these
        // values.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(licensed ? 1 : 0);
            dos.writeInt(failCount);
            dos.writeInt(retryCount);
            byte[] data = baos.toByteArray();
            baos.close();
            GameEngine.writeRecord(3, 1, data);
        } catch (Exception e) {
            // RecordStore error — continue normally
        }

        return pendingResult;
    }

    /**
     * Makes up to three GET attempts to the query URL and maps the first byte of the body to a
     * result code.
     */
    private int fetchLicenseStatus() {
        HttpConnection conn = null;
        InputStream is = null;
        int retries = 0;
        String type = "";
        // The demo type parameter is added only when both featureFlags[2] and featureFlags[1] are
        // set.
        if (GameEngine.featureFlags[2] && GameEngine.featureFlags[1]) {
            type = "type=demo&";
        }
        String queryString = baseUrl + "?"
                + type
                + "uid=" + userId
                + "&cid=" + clientId
                + "&gid=" + gameId
                + "&ver=" + version;

        while (true) {
            int resultCode = -1; // returned when the server cannot be reached
            try {
                conn = (HttpConnection) Connector.open(queryString);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                conn.setRequestProperty("Connection", "close");

                int respCode = conn.getResponseCode();
                if (respCode == HttpConnection.HTTP_OK) {
                    is = conn.openInputStream();
                    // Reads at most 6 bytes: a status digit and, for code 3, a four-character
                    // number from offset 2.
                    byte[] resultBytes = new byte[6];
                    is.read(resultBytes);
                    switch (resultBytes[0]) {
                        case '0':
                        case '1':
                        case '2':
                            return resultBytes[0] - '0';

                        case '3':
                            // Parses the four bytes from offset 2; text that is not a number
                            // throws and is retried through the catch below.
                            int resultValue = Integer.parseInt(new String(resultBytes, 2, resultBytes.length - 2));
                            switch (resultValue) {
                                case 6001:
                                case 6002:
                                    return resultValue;
                            }
                            // other codes are retried like an unknown answer
                        default:
                            // retries counts failed attempts; the third unknown answer gives up
                            // and returns its first byte as a digit value, so an unlisted code 3
                            // yields 3.
                            if (++retries > 2) {
                                resultCode = resultBytes[0] - '0';
                            } else {
                                continue;
                            }
                    }
                } else {
                    // A non-200 response is retried twice; the third leaves resultCode at -1.
                    ++retries;
                    if (retries <= 2) {
                        continue;
                    }
                }
            } catch (Exception e) {
                // Exceptions, a failed parse among them, are retried the same way and end at -1.
                if (++retries <= 2) {
                    continue;
                }
            } finally {
                // Runs on every continue and return; if closing throws, 2 replaces whatever result
                // was being returned.
                try {
                    if (conn != null) {
                        conn.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    return 2;
                }
            }

            return resultCode;
        }
    }

    private void showMessage(String msg) {
        // repaint followed by serviceRepaints paints the message at once, before the blocking
        // validation work goes on.
        message = msg;
        repaint();
        serviceRepaints();
    }

    public final void showNotify() {
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(0xFFFFFF);
        g.drawString(message, width >> 1, height >> 1, Graphics.HCENTER | Graphics.BASELINE);
    }

    protected final void sizeChanged(int w, int h) {
        // Keeps the size used by paint current.
        width = w;
        height = h;
    }
}
