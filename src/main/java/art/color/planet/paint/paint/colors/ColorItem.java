package art.color.planet.paint.paint.colors;

/**
 * One palette cell. id and color are both the palette colour (id is what the controller matches
 * and reports, color what the cell draws). count is the number of painted paths of the colour and
 * total the number of its paths; progress is the count the cell's ring last showed, which lags
 * behind count until the ring has swept up to it.
 * State: 0 can be picked by tap, 1 selected, 2 selected without the tap animation, 3 being
 * finished on screen, 4 finished.
 */
public class ColorItem {
    public int id;
    public int color;
    public String text;
    public boolean numberVisible;
    public int state;
    public int count;
    public int total;
    public float progress;

    public ColorItem(int color, String text, boolean numberVisible, int state, int count, int total) {
        this.id = color;
        this.color = color;
        this.text = text;
        this.numberVisible = numberVisible;
        this.state = state;
        this.count = count;
        this.total = total;
        this.progress = count;
    }

    /**
     * True while the ring still shows fewer painted paths than count.
     */
    public boolean shouldAnimateSweep() {
        return progress != count;
    }

    /**
     * The ring has been sent to count.
     */
    public void consumeSweep() {
        progress = count;
    }
}
