/*
 * Posts a PortalMessage payload to the URL set by sendRequestTo, with up to three attempts and a
 * 500 ms pause between them. A non-empty response becomes the reply and marks the midlet online. A
 * failure on the last attempt becomes an error message with status "ERR" and marks it offline.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

public final class ServerRequest {
    private HttpConnection connection = null;

    private byte[] response = null;

    private String url = null;

    public ServerRequest() {
    }

    // Retries until an attempt yields a reply; the last attempt always yields one
    public final Object sendRequest(Object request) {
        int maxAttempts = 3;
        int attempt = 1;
        PortalMessage reply;
        while((reply = this.attemptRequest(attempt, maxAttempts, request)) == null) {
            ++attempt;
            MathUtil.sleep(500L);
        }

        return reply;
    }

    private PortalMessage attemptRequest(int attempt, int maxAttempts, Object request) {
        PortalMessage reply = null;
        PortalMessage message = null;

        try {
            message = (PortalMessage)request;
            this.connection = new HttpConnection();
            // Each attempt opens a new HttpConnection, and the url field must already be set.
            this.response = this.connection.send(this.url, message.getPayload());
            PortalMessage received = new PortalMessage();
            // A null or empty response counts as a failure. Before the last attempt it returns
            // null, which makes sendRequest try again.
            if (this.response != null && this.response.length > 0) {
                received.setPayload(this.response);
                reply = received;
                ScrollmizPlayerMidlet.online = true;
            } else {
                if (attempt >= maxAttempts) {
                    // On the last attempt, the connection's own failure text becomes the error.
                    reply = errorResponse(this.connection.failureText.toString());
                }
            }
        } catch (Exception e) {
            if (attempt >= maxAttempts) {
                reply = errorResponse("Communication Error: Can't connect to ScrollMiz Server: " + e.toString());
            }
        }

        return reply;
    }

    /**
     * The error reply carries status "ERR", and its part 0 holds a body with the text in field
     * DATA. A null text becomes "unknown error".
     */
    private static PortalMessage errorResponse(String error) {
        ScrollmizPlayerMidlet.online = false;
        PortalMessage message;
        (message = new PortalMessage()).status = "ERR";
        MessageBuilder builder = new MessageBuilder();
        if (error == null) {
            error = "unknown error";
        }

        builder.writeBody("DATA", error);
        message.setPart(0, builder.serialize().getBytes());
        return message;
    }

    public final PortalMessage sendRequestTo(String url, PortalMessage request) {
        this.url = url;
        // The url must be set first.
        return (PortalMessage)this.sendRequest(request);
    }
}
