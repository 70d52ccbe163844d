package unnamed;

/**
 * Implemented by objects that copy their fields into ElementAttributes for serialization.
 */
public interface Exportable {

    /**
     * Writes the object's fields into the given attributes.
     * @param attributes ElementAttributes
     */
    public void writeTo(ElementAttributes attributes);

}
