package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends one request body by HTTP POST and keeps the status and body of the reply. Each send opens
 * and closes its own connection.
 */
public class HttpClient {

    String url = null;
    public byte[] requestBody = null;
    private byte[] responseBody = null;
    protected SoapEnvelope envelope = null;



    public boolean keepAlive = false;

    private OutputStream outStream = null;
    private InputStream inStream = null;

    protected HttpConnection connection = null;

    private int responseCode;
    private String responseMessage;

    /**
     * The no-argument form starts with an empty body and no URL. The URL form leaves requestBody
     * null until setEnvelope runs.
     */
    public HttpClient() {
        requestBody = new byte[0];
    }

    public HttpClient(String url) {
        this.url = url;
    }

    /**
     * Serializes the envelope now. Later changes to it are sent only if this is called again.
     */
    public void setEnvelope(SoapEnvelope env) throws IOException {

        envelope = env;

        ByteArrayOutputStream str = new ByteArrayOutputStream();

        XmlWriter xmlWriter = new XmlWriter(envelope);
        xmlWriter.write(str);

        requestBody = str.toByteArray();

    }

    protected void openConnection() throws IOException {
        System.out.println("ABOUT TO OPEN " + url);
        // The third argument asks for timeout exceptions.
        connection = (HttpConnection) Connector.open(url,
                                                     Connector.READ_WRITE, true);
        System.out.println("done " + connection);
    }

    /**
     * Reads the envelope's header name and namespace, so setEnvelope must run first. It must also
     * run before the body is written.
     */
    protected void writeHeaders() throws IOException {
        String connectionHeader = "Keep-Alive";

        String namespace = envelope.getHeaderNamespace();
        String soapAction = null;
        // Joins namespace and header name with exactly one slash, then quotes the result. For
        // example, "urn:x/" or "urn:x" with "Op" both give "urn:x/Op" in quotes.
        if (namespace.endsWith("/")) {
            soapAction = namespace + envelope.getHeaderName();
        } else {
            soapAction = namespace + "/" + envelope.getHeaderName();
        }


        soapAction = "\"" + soapAction + "\"";


        connection.setRequestMethod(HttpConnection.POST);
        // The length is the byte count of the serialized body, not its character count.
        connection.setRequestProperty("Content-Length",
                                      String.valueOf(requestBody.length));
        connection.setRequestProperty("Connection", connectionHeader);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("User-Agent", "J2ME Application");
        connection.setRequestProperty("Host", connection.getHost());
        connection.setRequestProperty("SOAPAction", soapAction);

        System.out.println("Content-Length:"+ String.valueOf(requestBody.length));
        System.out.println("Connection:"+ connectionHeader);
        System.out.println("Content-Type:text/xml; charset=utf-8");
        System.out.println("User-Agent:J2ME Application");
        System.out.println("Host:"+ connection.getHost());
        System.out.println("SOAPAction:"+ soapAction);
    }

    public void send() {

        try {


            openConnection();
            writeHeaders();

            outStream = connection.openOutputStream();

            outStream.write(requestBody, 0, requestBody.length);
            // The response is read only after the whole body has been written.
            inStream = connection.openInputStream();

            responseCode = connection.getResponseCode();
            responseMessage = connection.getResponseMessage();

            if (responseCode == HttpConnection.HTTP_OK) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] data;
                // With a known positive length, reads into exactly that many bytes and stops early
                // at end of stream. With length -1 or 0, reads in 512-byte chunks until end of
                // stream.
                if (connection.getLength() != -1 &&
                    connection.getLength() > 0) {
                    data = new byte[(int) connection.getLength()];
                    // a single read may return fewer bytes than requested
                    int offset = 0;
                    int count;
                    while (offset < data.length
                           && (count = inStream.read(data, offset, data.length - offset)) != -1) {
                        offset += count;
                    }
                    bos.write(data, 0, offset);
                } else {
                    data = new byte[512];
                    int read = 0;
                    while ((read = inStream.read(data)) != -1) {
                        bos.write(data, 0, read);
                    }
                }
                responseBody = bos.toByteArray();
            } else {
                // A reply other than 200 leaves an empty body; callers must check getResponseCode.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                responseBody = bos.toByteArray();
            }

        } catch (IOException e) {
            // The IOException leaves unchanged but undeclared. The finally block still closes
            // everything.
            throw HttpClient.<RuntimeException>sneakyThrow(e);
        }
        finally {
            // Streams close before the connection. Close errors are printed and ignored.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public final int getResponseCode() {
        return this.responseCode;
    }

    public final String getResponseMessage() {
        return this.responseMessage;
    }

    public final byte[] getResponseBody() {
        return this.responseBody;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
