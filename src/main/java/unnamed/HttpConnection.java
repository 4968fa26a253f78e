package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Posts a request body to a URL and gives back the reply body; on failure it returns null and
 * tells why in failureText.
 */
public final class HttpConnection {

    /**
     * Never cleared, so messages from several failed sends on one instance accumulate.
     */
    public StringBuffer failureText = new StringBuffer();

    public HttpConnection() {
    }

    public final byte[] send(String url, byte[] body) {
        javax.microedition.io.HttpConnection connection = null;
        OutputStream out = null;
        InputStream in = null;

        try {
            connection = (javax.microedition.io.HttpConnection)javax.microedition.io.Connector.open(url, javax.microedition.io.Connector.READ_WRITE);
            connection.setRequestMethod(javax.microedition.io.HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // A null body throws here; the catch below records it and returns null.
            connection.setRequestProperty("Content-Length", String.valueOf(body.length));
            out = connection.openOutputStream();
            out.write(body);
            out.flush();
            int code = connection.getResponseCode();
            if (code != javax.microedition.io.HttpConnection.HTTP_OK) {
                this.failureText.append("HTTP error ").append(code).append(' ').append(connection.getResponseMessage());
                return null;
            }

            in = connection.openInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Reads until end of stream, so a reply is read whole even without a length header.
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }

            return reply.toByteArray();
        } catch (Exception e) {
            this.failureText.append("Communication Error: Can't connect to ScrollMiz Server: ").append(e.toString());
            return null;
        } finally {
            // Close errors are swallowed so that they cannot replace the value already being
            // returned.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
