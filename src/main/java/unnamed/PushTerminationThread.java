/*
 * Background task that stops the push mail syncer and then asks the server to end push email for
 * the user, reporting each failure through the midlet's showError. Callers start it with begin;
 * nothing happens when no listener is given.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

public final class PushTerminationThread extends Thread 
{
    private ScrollmizPlayerMidlet midlet;
    private ConfigScreen context;
    private String userName;
    private String password;
    private String serverUrl;
    private PushMailSyncer listener;
    private String status;

    /**
     * Creates a thread that stops the push mail listener and asks
     * the server to terminate push email for the user.
     */
    public PushTerminationThread(
    ScrollmizPlayerMidlet midlet, ConfigScreen context, String userName, String password, String serverUrl, PushMailSyncer listener) 
    {
        this.midlet = null;
        this.context = null;
        this.userName = null;
        this.password = null;
        this.serverUrl = null;
        this.listener = null;
        this.status = null;
        
        this.midlet = midlet;
        this.context = context;
        this.userName = userName;
        this.password = password;
        this.serverUrl = serverUrl;
        this.listener = listener;
    }

    public final void begin() 
    {
        start();
    }

    /**
     * Sync is stopped before the termination request is sent. Any exception is swallowed here,
     * while terminatePush reports its own.
     */
    public final void run() 
    {
        try 
        {
            if (listener != null) 
            {
                listener.stopSync();
                 terminatePush();
                 return;
            }
            
        } catch (Exception e) {}
    }
    
    /**
     * Sends an RQ_TPEM request with the user name, user id and password as part 0 of a
     * PortalMessage and then checks the reply status.
     */
    private void terminatePush() 
    {
        try 
        {
            MessageBuilder b;
            String status ="";
            String[] keys = {"UPN", "EUID", "PWD"};
            String[] values = {userName, ScrollmizPlayerMidlet.e_userId, password};
            String request = ConfigRequests.buildRequest(this.context, "RQ_TPEM", keys, values);
            ServerRequest server = new ServerRequest();
            PortalMessage request_message =  new PortalMessage();
            request_message.command = "RQ_TPEM";
            request_message.status = "ALPHA";
            request_message.userName = userName;
            request_message.setPart(0, request.getBytes());
            PortalMessage response = null;

            // A request goes out only for a non-zero comms type; otherwise response stays null,
            // the status read throws, and the catch below shows the exception text.
            if (midlet.getCommsType() != 0) 
            {
                response = server.sendRequestTo(serverUrl + "_AOMC", request_message);
            }
            
            if ((status = response.status) == null || status.equals("NULL")) 
            { 
               this.status = "Push email termination connection error";
               midlet.showError(this.status);
            }
            
            status.equals("OK");
            String replyXml = new String(response.getPart(0));
            // On ERR the BODY DATA field of the reply is shown as the error text.
            if (status.equals("ERR")) 
            {
                b = new MessageBuilder(replyXml);
                this.status = b.getField("BODY", "DATA");
                midlet.showError(this.status);
            }

            String data = "";
            // On OK the DATA field is only checked for presence; a missing one is reported as an
            // error.
            if (status.equals("OK")) 
            {
                b = new MessageBuilder(replyXml);

                data = b.getField("BODY", "DATA");
                
                if (data == null) 
                {
                    status = "No EMAIL data received from the server";
                    this.status = status;
                    midlet.showError(this.status);
                 }
            }
            
         } catch (Exception e) {
                status ="GET PUSH EMAIL EXCEPTION: " + e.toString();
                midlet.showError(status);
         }
    }
}
