/*
 * Posts one SOAP envelope holding a location update through the plain client to a local HTTP
 * server, then checks the reply the client reports and the headers and XML body the server
 * received. The handler stores the SOAPAction, Content-Type and body in fields, which the test
 * reads once send has returned the reply.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.Date;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The SOAP client that HttpClientFactory.create(1, url) gives.
 */
public class HttpClientTest {
	private String soapAction;
	private String contentType;
	private String body;

	@Test
	public void postsTheEnvelopeAsXmlWithTheSoapAction() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/MobileService.asmx", exchange -> {
			soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			body = new String(HttpSenderTest.readAll(exchange.getRequestBody()), "UTF-8");
			byte[] reply = "<ok/>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		try {
			LocationUpdateMessage message = new LocationUpdateMessage();
			message.messageId = "5550100000";
			message.time = new Date();
			LocationReport fix = new LocationReport();
			// A non-ASCII value shows whether the body is really encoded as UTF-8.
			fix.setRespStatus("Straße");
			message.addGpsFix(fix);
			SoapEnvelope envelope = new SoapEnvelope();
			envelope.setHeader("UpdateLocation", "urn:fenleren");
			envelope.setPayload("MobileDeviceEvent", message);

			// Type 1 gives the plain client, which posts to the URL as given, with no web method
			// appended.
			HttpClient client = HttpClientFactory.create(1, "http://127.0.0.1:" + server.getAddress().getPort() + "/MobileService.asmx");
			client.setEnvelope(envelope);
			client.send();

			assertEquals(200, client.getResponseCode());
			assertEquals("<ok/>", new String(client.getResponseBody(), "UTF-8"));
			// The SOAPAction is the namespace and the method name joined by a slash, in quotes.
			assertEquals("\"urn:fenleren/UpdateLocation\"", soapAction);
			assertEquals("text/xml; charset=utf-8", contentType);
			assertTrue(body, body.startsWith("<?xml version='1.0' encoding='utf-8'?>"));
			assertTrue(body, body.contains("<UpdateLocation xmlns=\"urn:fenleren\">"));
			// simple values are attributes; the fix is a nested element; a null status is left out
			assertTrue(body, body.contains("<MobileDeviceEvent ") && body.contains(" id=\"5550100000\""));
			// errCode is written through putInt, so it appears even as 0, while the connection
			// status stays null and putString leaves it out.
			assertTrue(body, body.contains("<gpsloc ") && body.contains(" errCode=\"0\""));
			assertTrue(body, !body.contains("conStatus"));
			// utf-8 as the header says, though the platform charset is another (see pom.xml)
			assertTrue(body, body.contains(" respStatus=\"Straße\""));
		} finally {
			server.stop(0);
		}
	}
}
