package art.color.planet.paint.progress.data;

public class Tally {
    public long lastUpdate;
    public int frameCount;
    public int hitCount;
    public int missCount;

    /**
     * Empty when all three counters are zero; lastUpdate is not checked.
     */
    public boolean isEmpty() {
        return frameCount == 0 && hitCount == 0 && missCount == 0;
    }
}
