/*
 * Holds counts of artworks, selfies and collected items plus a byte size; isEmpty ignores the
 * size.
 */
package art.color.planet.paint.module.migrate.m.bean;

public class CalcuPaintDataBean {
    public int myArtCount;//作品数量
    public int myPhotoCount;//自拍数量
    public int selectionCount;//收藏
    public long calcuSize;//大小 byte单位

    public boolean isEmpty(){
        return myArtCount==0&&myPhotoCount==0&&selectionCount==0;
    }

}
