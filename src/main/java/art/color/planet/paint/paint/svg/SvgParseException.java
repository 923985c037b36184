/*
 * SAX exception for SVG parse errors, optionally wrapping a cause; package-private constructors
 * limit creation to this package.
 */
package art.color.planet.paint.paint.svg;

import org.xml.sax.SAXException;

public class SvgParseException extends SAXException {
    SvgParseException(String message) {
        super(message);
    }

    @SuppressWarnings("unused")
    SvgParseException(String message, Exception innerException) {
        super(message, innerException);
    }
}
