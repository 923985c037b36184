/*
 * Collects the inputs for rendering an SVG: a parsed document, aspect-ratio handling, css, view
 * box, fragment id and target box, each null until set. The parse and target-box setters return
 * this builder so calls can be chained, and the has* checks report which inputs are present.
 */
package art.color.planet.paint.paint.svg;

import androidx.annotation.Nullable;

public class SvgBuilder {
    SvgDocument svgDocument = null;
    PreserveAspectRatio preserveAspectRatio = null;
    String css = null;
    SvgDocument.Box viewBox = null;
    String fragmentId = null;
    SvgDocument.Box targetBox = null;

    public SvgBuilder() {
    }

    // Copies every setting except the css
    public SvgBuilder(@Nullable SvgBuilder other) {
        // A null source leaves every field at its null default, the same as the no-argument
        // constructor.
        if (other == null) {
            return;
        }

        // Assignment copies references, so both builders share the same document and box objects.
        this.svgDocument = other.svgDocument;

        this.preserveAspectRatio = other.preserveAspectRatio;

        this.viewBox = other.viewBox;

        this.fragmentId = other.fragmentId;

        this.targetBox = other.targetBox;
    }

    /**
     * Builds a fresh parser in RenderOptions mode for each call and replaces any document parsed
     * before.
     */
    public SvgBuilder parseSvg(String svgString) {
        SvgParser docParser = new SvgParser(SvgParser.ParseMode.RenderOptions);
        this.svgDocument = docParser.parse(svgString);
        return this;
    }

    @SuppressWarnings("unused")
    public boolean hasDocument() {
        // A document whose count is zero counts as no document, the same as null.
        return (this.svgDocument != null && this.svgDocument.getCount() > 0);
    }

    @SuppressWarnings("unused")
    public boolean hasPreserveAspectRatio() {
        return (this.preserveAspectRatio != null);
    }

    @SuppressWarnings("unused")
    public boolean hasCss() {
        return (this.css != null);
    }

    @SuppressWarnings("unused")
    public boolean hasFragmentId() {
        return (this.fragmentId != null);
    }

    @SuppressWarnings("unused")
    public boolean hasViewBox() {
        return (this.viewBox != null);
    }

    public boolean hasTargetBox() {
        return (this.targetBox != null);
    }

    /**
     * Each call replaces the target box with a new Box built from minX, minY, width and height in
     * that order.
     */
    public SvgBuilder setTargetBox(float minX, float minY, float width, float height) {
        this.targetBox = new SvgDocument.Box(minX, minY, width, height);
        return this;
    }
}
