/*
 * Serializable pairing of a name with a PaintWorkItem list; the constructor keeps the caller's
 * list itself and there are no setters.
 */
package art.color.planet.paint.ui.adapter;

import java.io.Serializable;
import java.util.List;

public class ItemGroup implements Serializable {
    private List<PaintWorkItem> items;
    private String name;

    public ItemGroup(String name, List<PaintWorkItem> items) {
        this.name = name;
        this.items = items;
    }

    public List<PaintWorkItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }
}
