/*
 * Removal and click callbacks for a floating magnet view.
 */
package art.color.planet.paint.ui.view.floatingview;

/**
 * 描述:悬浮视图监听
 */
public interface MagnetViewListener {

    void onRemove(FloatingMagnetView magnetView);

    void onClick(FloatingMagnetView magnetView);
}
