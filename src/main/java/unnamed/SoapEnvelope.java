package unnamed;

/**
 * Root soap:Envelope element declaring the SOAP, xsi and xsd namespaces, with one soap:Body child.
 */
public final class SoapEnvelope extends XmlElement {

    private static String soapNamespace = "http://schemas.xmlsoap.org/soap/envelope/";

    private static String xsiNamespace = "http://www.w3.org/2001/XMLSchema-instance";
    private static String xsdNamespace = "http://www.w3.org/2001/XMLSchema";

    private XmlElement body = null;
    public XmlElement header= null;
    public String soapAction = null;
    public Exportable payload = null;
    private String headerName = null;
    private String headerNamespace = null;

    public SoapEnvelope() {
        this.setName("soap:Envelope");
        this.setAttribute("xmlns:soap", soapNamespace);
        this.setAttribute("xmlns:xsi", xsiNamespace);
        this.setAttribute("xmlns:xsd", xsdNamespace);
        this.body = new XmlElement();
        this.body.setName("soap:Body");
        this.addChild(this.body);
    }

    /**
     * The element is added inside soap:Body, and each call adds another one. HttpClient builds the
     * SOAPAction header from this name and namespace.
     */
    public final void setHeader( String headerName, String headerNamespace) {
        this.headerName = headerName;
        this.headerNamespace = headerNamespace;
        this.header = new XmlElement();
        this.header.setName(headerName);
        this.header.setAttribute("xmlns", headerNamespace);
        this.body.addChild(header);
    }

    /**
     * Only stores the action and payload; nothing is added to the element tree here.
     */
    public final void setPayload(String soapAction,Exportable payload) {
        this.soapAction = soapAction;
        this.payload = payload;
    }

    public final String getHeaderName() {
        return this.headerName;
    }

    public final String getHeaderNamespace() {
        return this.headerNamespace;
    }

}
