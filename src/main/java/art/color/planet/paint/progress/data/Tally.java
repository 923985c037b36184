package art.color.planet.paint.progress.data;

public class Tally {
    public long fileSize;
    public int myArtCount;
    public int myPhotoCount;
    public int selectionCount;

    /**
     * Empty when all three counters are zero; fileSize is not checked.
     */
    public boolean isEmpty() {
        return myArtCount == 0 && myPhotoCount == 0 && selectionCount == 0;
    }
}
