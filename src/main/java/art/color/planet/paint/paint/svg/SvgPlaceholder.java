/*
 * Empty class with no fields or methods of its own.
 */
package art.color.planet.paint.paint.svg;

public class SvgPlaceholder {
}
