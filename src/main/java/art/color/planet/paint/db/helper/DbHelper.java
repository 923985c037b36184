/*
 * Declares an empty package-private class with no members.
 */
package art.color.planet.paint.db.helper;

class DbHelper {
}
