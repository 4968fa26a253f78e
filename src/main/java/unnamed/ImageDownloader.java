/*
 * Fetches an image from the portal service. Each fetch method packs the user name, width, height,
 * quality and source URL into an "RQ_IMG" request, sends it as part 0 of a PortalMessage to the
 * service id followed by "_AOMC", and reads the image bytes from part 1 of the reply. The three
 * fetch methods differ in what they hand back and how they report failure; run uses
 * fetchImageFromPortal so the request can go on its own thread. A decoded image is also passed to
 * the listener, through render(i) or, when a slot was given, render(i, slot).
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import javax.microedition.lcdui.Image;

public final class ImageDownloader extends Thread
{
	private ScrollmizPlayerMidlet midlet;
	private ConfigScreen requestContext;
	private ImageRenderer listener;
	private String imageUrl;
	private int width;
	private int height;
	private String quality;
	private int slot;

	/**
	 * Slot -1 makes fetches call the one-argument render on the listener.
	 */
	public ImageDownloader(ImageRenderer listener, String sURL, int nW, int nH, String sQ)
	{
		requestContext = null;
		this.listener = null;
		width = 0;
		height = 0;
		quality = "50";
		midlet = ScrollmizPlayerMidlet.instance;
		requestContext = ScrollmizPlayerMidlet.configScreen;
		this.listener = listener;
		imageUrl = sURL;
		width = nW;
		height = nH;
		quality = sQ;
		slot = -1;
	}

	/**
	 * With no listener, fetched images are only returned, so slot stays at its default.
	 */
	public ImageDownloader(String imageUrl, int w, int h, String sQuality)
	{
		requestContext = null;
		listener = null;
		width = 0;
		height = 0;
		quality = "50";
		midlet = ScrollmizPlayerMidlet.instance;
		requestContext = ScrollmizPlayerMidlet.configScreen;
		this.imageUrl = imageUrl;
		width = w;
		height = h;
		quality = sQuality;
		listener = null;
	}

	public ImageDownloader(ImageRenderer listener, String imageUrl, int w, int h, int nS, String sQuality)
	{
		requestContext = null;
		this.listener = null;
		width = 0;
		height = 0;
		quality = "50";
		midlet = ScrollmizPlayerMidlet.instance;
		requestContext = ScrollmizPlayerMidlet.configScreen;
		this.listener = listener;
		this.imageUrl = imageUrl;
		width = w;
		height = h;
		quality = sQuality;
		slot = nS;
	}

	/**
	 * Returns null on no reply, a "NULL" or missing status, an "ERR" status, absent image data or
	 * any exception; screen 230 is shown for the first three only.
	 */
	public final Image fetchImage()
	{
		Image i = null;
		try
		{
			midlet.startProgress();
			String sFields[] = {
				"UPN", "IW", "IH", "IQ", "URL"
			};
			String sValues[] = {
				ScrollmizPlayerMidlet.userName, (new StringBuffer()).append(width).toString(), (new StringBuffer()).append(height).toString(), quality, imageUrl
			};
			// The field names and the values are matched by position, so both arrays must keep the
			// same order.
			String request = ConfigRequests.buildRequest(requestContext, "RQ_IMG", sFields, sValues);
			ServerRequest r = new ServerRequest();
			PortalMessage portalReq = new PortalMessage();
			portalReq.command = "RQ_IMG";
			portalReq.status = "ALPHA";
			portalReq.userName = ScrollmizPlayerMidlet.userName;
			portalReq.setPart(0, request.getBytes());
			// The destination is the service id followed by "_AOMC"; a service id of 7, for
			// example, gives "7_AOMC".
			PortalMessage portalResp = r.sendRequestTo((new StringBuffer(String.valueOf(ScrollmizPlayerMidlet.serviceId))).append("_AOMC").toString(), portalReq);
			if(portalResp == null)
			{
				midlet.showScreen(230);
				return null;
			}
			String sNet = portalResp.status;
			if(sNet == null || sNet.equals("NULL"))
			{
				midlet.showScreen(230);
				return null;
			}
			// The status is compared case-insensitively, so "err" also counts as an error.
			if(sNet.toUpperCase().equals("ERR"))
			{
				String sError = new String(portalResp.getPart(0));
				MessageBuilder me = new MessageBuilder(sError);
				midlet.showScreen(230);
			} else
			{
				byte data[] = portalResp.getPart(1);
				if(data == null)
					return null;
				i = Image.createImage(data, 0, data.length);
				if(listener != null)
				{
					if(slot == -1)
						listener.render(i);
					else
						listener.render(i, slot);
				}
			}
		}
		catch(Exception e)
		{
			i = null;
		}
		return i;
	}

	/**
	 * Returns part 1 of the reply undecoded, with no Image creation and no listener call; null
	 * comes back on every failure path and whenever part 1 itself is null.
	 */
	public final byte[] fetchBytes()
	{
		try
		{
			midlet.startProgress();
			String sFields[] = {
				"UPN", "IW", "IH", "IQ", "URL"
			};
			String sValues[] = {
				ScrollmizPlayerMidlet.userName, (new StringBuffer()).append(width).toString(), (new StringBuffer()).append(height).toString(), quality, imageUrl
			};			
			String request = ConfigRequests.buildRequest(requestContext, "RQ_IMG", sFields, sValues);
			ServerRequest r = new ServerRequest();
			PortalMessage portalReq = new PortalMessage();
			portalReq.command = "RQ_IMG";
			portalReq.status = "ALPHA";
			portalReq.userName = ScrollmizPlayerMidlet.userName;
			portalReq.setPart(0, request.getBytes());
			PortalMessage portalResp = r.sendRequestTo((new StringBuffer(String.valueOf(ScrollmizPlayerMidlet.serviceId))).append("_AOMC").toString(), portalReq);
			if(portalResp == null)
			{
				midlet.showScreen(230);
				return null;
			}
			String sNet = portalResp.status;
			if(sNet == null || sNet.equals("NULL"))
			{
				midlet.showScreen(230);
				return null;
			}
			if(sNet.toUpperCase().equals("ERR"))
			{
				String sError = new String(portalResp.getPart(0));
				MessageBuilder me = new MessageBuilder(sError);
				midlet.showScreen(230);
				return null;
			}
			else
			{
				byte data[] = portalResp.getPart(1);
				return data;
			}
		}
		catch(Exception e)
		{
			return null;
		}
	
	}



	/**
	 * Unlike fetchImage, each failure first stores a message for the midlet before screen 230 is
	 * shown, and an exception goes to the error screen instead.
	 */
	public final Image fetchImageFromPortal()
	{
		Image i = null;
		try
		{
			midlet.startProgress();
			String sFields[] = {
				"UPN", "IW", "IH", "IQ", "URL"
			};
			String sValues[] = {
				ScrollmizPlayerMidlet.userName, (new StringBuffer()).append(width).toString(), (new StringBuffer()).append(height).toString(), quality, imageUrl
			};
			String request = ConfigRequests.buildRequest(requestContext, "RQ_IMG", sFields, sValues);
			ServerRequest r = new ServerRequest();
			PortalMessage portalReq = new PortalMessage();
			portalReq.command = "RQ_IMG";
			portalReq.status = "ALPHA";
			portalReq.userName = ScrollmizPlayerMidlet.userName;
			portalReq.setPart(0, request.getBytes());
			PortalMessage portalResp = r.sendRequestTo((new StringBuffer(String.valueOf(ScrollmizPlayerMidlet.serviceId))).append("_AOMC").toString(), portalReq);
			if(portalResp == null)
			{
				midlet.setErrorMessage("No data received from Portal");
				midlet.showScreen(230);
				return null;
			}
			String sNet = portalResp.status;
			if(sNet == null || sNet.equals("NULL"))
			{
				midlet.setErrorMessage("My Portal connection error");
				midlet.showScreen(230);
				return null;
			}
			if(sNet.toUpperCase().equals("ERR"))
			{
				String sError = new String(portalResp.getPart(0));
				MessageBuilder me = new MessageBuilder(sError);
				// The error text is the BODY/DATA field of the message carried in part 0, with a
				// fixed fallback when that field is absent.
				String sErrorDescription = me.getField("BODY", "DATA");
				if(sErrorDescription == null)
					sErrorDescription = "Unknown my portal error";
				midlet.setErrorMessage(sErrorDescription);
				midlet.showScreen(230);
				return null;
			}
			byte data[] = portalResp.getPart(1);
			// Missing image data is not treated as an error here: the method returns null with no
			// screen change.
			if(data != null)
			{
				i = Image.createImage(data, 0, data.length);
				if(listener != null)
				{
					if(slot == -1)
						listener.render(i);
					else
						listener.render(i, slot);
				}
			}
		}
		catch(Exception e)
		{
			midlet.setErrorMessage((new StringBuffer("My Portal exception: ")).append(e.toString()).toString());
			midlet.showErrorScreen(230);
		}
		return i;
	}

	/**
	 * When run as a thread, the fetch delivers its result only through the listener, since the
	 * returned image is dropped.
	 */
	public final void run()
	{
		fetchImageFromPortal();
	}
}
