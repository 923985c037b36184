/*
 * Phases an event can be logged under, each with a display label.
 */
package art.color.planet.paint.log;

public enum LogPhase {
    NORMAL("Normal"), START("Start"), UPDATE("Update"), END("End"), SUMMARY("Summary");


    private String label;
    private LogPhase(String name) {
        label = name;
    }
}
