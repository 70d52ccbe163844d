/*
 * Posts a SOAP envelope to a server as a form-encoded HTTP body, with send left to the superclass.
 * setEnvelope must run before send, because it fills the envelope and request body that
 * openConnection uses for the URL path and writeHeaders uses for Content-Length.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpPoster extends HttpClient {
   public HttpPoster(String url) {
      super(url);
   }

   public final void send() {
      super.send();
   }

   /**
    * Serializes the envelope first, then form-encodes it under the field name gpsInfoString into a
    * byte array that becomes the request body.
    */
   public final void setEnvelope(SoapEnvelope envelope) throws IOException {
      this.envelope = envelope;
      new XmlWriter(this.envelope).serializeDocument();
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      new FormEncoder(this.envelope, "gpsInfoString").write(stream);
      this.requestBody = stream.toByteArray();
   }

   protected final void openConnection() throws IOException {
      // Timeout exceptions are on. The path is the base url, a slash, then the envelope's header
      // name.
      this.connection = (HttpConnection)Connector.open((new StringBuffer()).append(this.url).append("/").append(this.envelope.getHeaderName()).toString(), Connector.READ_WRITE, true);
   }

   /**
    * Sets POST with a Content-Length taken from the prepared body, so the body must already be
    * final when this runs; each header is then echoed to standard output.
    */
   protected final void writeHeaders() throws IOException {
      String keepAlive = "Keep-Alive";
      this.connection.setRequestMethod("POST");
      this.connection.setRequestProperty("Content-Length", String.valueOf(this.requestBody.length));
      this.connection.setRequestProperty("Connection", keepAlive);
      this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      // Host is copied from the connection's own host part.
      this.connection.setRequestProperty("Host", this.connection.getHost());
      StringBuffer line = new StringBuffer();
      line.append("URL:");
      line.append(this.connection.getURL());
      System.out.println(line.toString());
      line = new StringBuffer().append("Method:");
      line.append(this.connection.getRequestMethod());
      System.out.println(line.toString());
      line = new StringBuffer().append("Content-Length:");
      line.append(String.valueOf(this.requestBody.length));
      System.out.println(line.toString());
      line = new StringBuffer().append("Connection:");
      line.append(keepAlive);
      System.out.println(line.toString());
      line = new StringBuffer().append("Content-Type:");
      line.append("application/x-www-form-urlencoded");
      System.out.println(line.toString());
      line = new StringBuffer().append("Host ");
      line.append(this.connection.getHost());
      System.out.println(line.toString());
   }
}
