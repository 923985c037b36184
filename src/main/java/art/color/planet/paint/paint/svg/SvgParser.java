/*
 * Parses SVG text into the tree that SvgDocument wraps, using SAX events instead of a loaded DOM.
 * read builds a namespace-aware SAX parser and feeds it a DocumentHandler. That handler keeps a
 * stack of open elements and hangs each g or path on the element at the top of the stack. It reads
 * the root's size first, and builds the SvgDocument only when the document ends. Presentation
 * values pass down because each element copies its parent's values when it is created, and only
 * then reads its own attributes.
 */
package art.color.planet.paint.paint.svg;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.Nullable;
import androidx.core.graphics.PathParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads SVG text into an SvgDocument. Understood: the root svg (viewBox, width, height), g and
 * path elements, the presentation attributes fill, stroke, stroke-width and fill-rule (as
 * attributes or in a style attribute, the style winning; inherited from the ancestors), and on
 * paths d, id and the number attributes data-label-x, data-label-y and data-label-size. Colours
 * are #rgb, #rrggbb, #aarrggbb or a colour name Color.parseColor knows, or none. Any other element
 * is skipped with everything inside it; transforms are not applied.
 */
public class SvgParser {
    /**
     * What a parse is for. SvgBuilder parses documents for its render options, the only use.
     */
    public enum ParseMode {
        RenderOptions
    }

    private final ParseMode mode;

    public SvgParser(ParseMode mode) {
        this.mode = mode;
    }

    /**
     * Parses SVG text; malformed text gives null, like no document.
     */
    @Nullable
    public SvgDocument parse(String svgString) {
        try {
            return read(new InputSource(new StringReader(svgString)));
        } catch (IOException | SAXException e) {
            return null;
        }
    }

    static SvgDocument read(InputSource source) throws IOException, SAXException {
        SAXParser parser;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // With namespaces on, the parser fills localName and may leave qName prefixed;
            // startElement and readPresentation fall back to qName only when localName comes back
            // empty.
            factory.setNamespaceAware(true);
            parser = factory.newSAXParser();
        } catch (ParserConfigurationException e) {
            throw new SvgParseException("No XML parser", e);
        }
        DocumentHandler handler = new DocumentHandler();
        // The handler gets its callbacks during this call, and document is set only in
        // endDocument, so it is checked afterwards.
        parser.parse(source, handler);
        if (handler.document == null) {
            throw new SvgParseException("No svg element");
        }
        return handler.document;
    }

    private static class DocumentHandler extends DefaultHandler {
        /**
         * Open elements; null stands for a skipped element, whose whole subtree is skipped.
         */
        private final List<SvgDocument.SvgElement> open = new ArrayList<>();
        private SvgDocument.SvgElement root;
        private RectF viewBox;
        private float width;
        private float height;
        SvgDocument document;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            String name = localName.isEmpty() ? qName : localName;
            if (root == null) {
                if (!"svg".equals(name)) {
                    throw new SvgParseException("The root element is <" + name + ">, not <svg>");
                }
                // With a null parent, SvgElement takes the SVG initial values: black fill, no
                // stroke, width 1 and nonzero winding.
                root = new SvgDocument.SvgElement(attributes.getValue("id"), null);
                // Attributes are read before any child exists, because children copy the parent's
                // values when they are constructed.
                readPresentation(root, attributes);
                readSize(attributes);
                open.add(root);
                return;
            }
            // The parent is null when the top entry is a skipped element, so everything under a
            // skipped element is skipped too.
            SvgDocument.SvgElement parent = open.isEmpty() ? null : open.get(open.size() - 1);
            SvgDocument.SvgElement element = null;
            if (parent != null) {
                if ("g".equals(name)) {
                    element = new SvgDocument.SvgElement(attributes.getValue("id"), parent);
                    readPresentation(element, attributes);
                } else if ("path".equals(name)) {
                    element = readPath(parent, attributes);
                }
                if (element != null) {
                    parent.children.add(element);
                }
            }
            // null is pushed even for skipped elements, so each endElement pops exactly one entry.
            // Example: in <defs><path/></defs>, defs pushes null and the path sees a null parent
            // and pushes null; the two end tags pop both.
            open.add(element);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            if (!open.isEmpty()) {
                open.remove(open.size() - 1);
            }
        }

        @Override
        public void endDocument() {
            if (root != null) {
                // The SvgDocument constructor indexes the whole tree, so it has to wait until
                // every element has been attached.
                document = new SvgDocument(root, viewBox, width, height);
            }
        }

        /**
         * The view box, else 0 0 width height. The size, else the view box size.
         */
        private void readSize(Attributes attributes) throws SvgParseException {
            // An absent size, or one with a unit other than px, gives null here and falls back to
            // the view box size below.
            Float w = parseLength(attributes.getValue("width"));
            Float h = parseLength(attributes.getValue("height"));
            String box = attributes.getValue("viewBox");
            if (box != null) {
                float[] values = parseNumbers(box, 4);
                // viewBox is min-x, min-y, width, height, while RectF takes right and bottom.
                // Example: "10 20 100 50" becomes RectF(10, 20, 110, 70).
                viewBox = new RectF(values[0], values[1], values[0] + values[2], values[1] + values[3]);
            } else if (w != null && h != null) {
                viewBox = new RectF(0, 0, w, h);
            } else {
                throw new SvgParseException("The svg element has neither viewBox nor width and height");
            }
            // A zero or negative view box is rejected because fitting divides by its width and
            // height.
            if (viewBox.width() <= 0 || viewBox.height() <= 0) {
                throw new SvgParseException("Empty view box: " + box);
            }
            // Example: viewBox "0 0 100 50" with width="50%" gives a width of 100 and a height of
            // 50.
            width = w != null ? w : viewBox.width();
            height = h != null ? h : viewBox.height();
        }

        /**
         * A path with an id and a fill colour is paintable.
         */
        private SvgDocument.SvgPath readPath(SvgDocument.SvgElement parent, Attributes attributes) throws SvgParseException {
            String id = attributes.getValue("id");
            String data = attributes.getValue("d");
            Path path;
            try {
                // A path without d gets an empty Path but is still indexed, and it can still be
                // paintable.
                path = data == null ? new Path() : PathParser.createPathFromPathData(data);
            } catch (RuntimeException e) {
                throw new SvgParseException("Bad path data in path " + id, e);
            }
            Float labelX = parseNumber(attributes.getValue("data-label-x"));
            Float labelY = parseNumber(attributes.getValue("data-label-y"));
            // The number's centre needs both coordinates, while the size is read on its own;
            // SvgDocument.getItemStyle counts a number only when both are present.
            PointF labelCenter = labelX != null && labelY != null ? new PointF(labelX, labelY) : null;
            Float labelSize = parseNumber(attributes.getValue("data-label-size"));
            SvgDocument.SvgPath svgPath = new SvgDocument.SvgPath(id, parent, path, labelCenter, labelSize);
            // This runs after the constructor has copied the parent's values, so the path's own
            // attributes override the inherited ones.
            readPresentation(svgPath, attributes);
            // The fill rule is applied only now, because it may come from an ancestor or from the
            // style attribute.
            path.setFillType(svgPath.evenOdd ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
            // fill here is the value after inheritance. A path with an id and no fill attribute
            // inherits the root's black, so it becomes paintable with black as its target colour.
            if (id != null && svgPath.fill != null) {
                svgPath.fillState = new SvgDocument.FillState();
            }
            return svgPath;
        }
    }

    /**
     * Attributes first, then the declarations of the style attribute.
     */
    private static void readPresentation(SvgDocument.SvgElement element, Attributes attributes) throws SvgParseException {
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.getLocalName(i);
            // Every attribute is passed on, and readProperty ignores the names it does not handle,
            // such as d or id.
            readProperty(element, name == null || name.isEmpty() ? attributes.getQName(i) : name, attributes.getValue(i));
        }
        String style = attributes.getValue("style");
        // The style is read after the attributes, so its declarations win. Example: fill="red"
        // style="fill:blue" gives blue. Within a style, a later declaration overrides an earlier
        // one.
        if (style != null) {
            for (String declaration : style.split(";")) {
                int colon = declaration.indexOf(':');
                // colon > 0 skips segments that have no colon or no name, such as the empty piece
                // after a trailing semicolon.
                if (colon > 0) {
                    readProperty(element, declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
                }
            }
        }
    }

    private static void readProperty(SvgDocument.SvgElement element, String name, String value) throws SvgParseException {
        value = value.trim();
        switch (name) {
            case "fill":
                // "inherit" keeps the element's current value. That is the parent's colour unless
                // an earlier declaration on this same element has already changed it.
                element.fill = parseColor(value, element.fill);
                break;
            case "stroke":
                element.stroke = parseColor(value, element.stroke);
                break;
            case "stroke-width":
                Float strokeWidth = parseLength(value);
                // A width in an unusable unit keeps the inherited stroke width instead of failing
                // the parse.
                if (strokeWidth != null) {
                    element.strokeWidth = strokeWidth;
                }
                break;
            case "fill-rule":
                // Any value other than "evenodd", "nonzero" included, selects winding.
                if (!"inherit".equals(value)) {
                    element.evenOdd = "evenodd".equals(value);
                }
                break;
            default:
                break;
        }
    }

    /**
     * null for none; "inherit" keeps the inherited colour.
     */
    @Nullable
    private static Integer parseColor(String value, @Nullable Integer inherited) throws SvgParseException {
        if ("none".equals(value)) {
            return null;
        }
        if ("inherit".equals(value)) {
            return inherited;
        }
        // Example: "#f80" becomes "#ff8800" before it is handed to Color.parseColor.
        if (value.length() == 4 && value.charAt(0) == '#') {
            // #rgb is #rrggbb with every digit doubled
            value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2)
                    + value.charAt(3) + value.charAt(3);
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            throw new SvgParseException("Unknown colour: " + value, e);
        }
    }

    /**
     * count numbers separated by white space and/or commas.
     */
    private static float[] parseNumbers(String text, int count) throws SvgParseException {
        FloatParser parser = new FloatParser();
        float[] values = new float[count];
        int position = 0;
        for (int i = 0; i < count; i++) {
            // Separators are skipped before each number. Example: "0,0 100 50" gives [0, 0, 100,
            // 50]. Any text after the count-th number is ignored.
            while (position < text.length()
                    && (Character.isWhitespace(text.charAt(position)) || text.charAt(position) == ',')) {
                position++;
            }
            values[i] = parser.parseFloat(text, position, text.length());
            // FloatParser returns NaN when it finds no number at the position, and that is taken
            // as failure.
            if (Float.isNaN(values[i])) {
                throw new SvgParseException("Bad number list: " + text);
            }
            position = parser.getPosition();
        }
        return values;
    }

    /**
     * A plain number; null when absent.
     */
    @Nullable
    private static Float parseNumber(@Nullable String text) throws SvgParseException {
        if (text == null) {
            return null;
        }
        text = text.trim();
        FloatParser parser = new FloatParser();
        float value = parser.parseFloat(text, 0, text.length());
        // The whole text must be the number. Example: "12px" throws here, while parseLength would
        // accept it.
        if (Float.isNaN(value) || parser.getPosition() != text.length()) {
            throw new SvgParseException("Bad number: " + text);
        }
        return value;
    }

    /**
     * A number without unit or in px; null when absent or in another unit (such as %), which
     * leaves the default in place.
     */
    @Nullable
    private static Float parseLength(@Nullable String text) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        FloatParser parser = new FloatParser();
        float value = parser.parseFloat(text, 0, text.length());
        if (Float.isNaN(value)) {
            return null;
        }
        // The unit is whatever follows the number. Example: "100px" gives 100 and "100%" gives
        // null; "100 px" also gives null, because the inner space stays in the unit.
        String unit = text.substring(parser.getPosition());
        return unit.isEmpty() || "px".equals(unit) ? value : null;
    }
}
