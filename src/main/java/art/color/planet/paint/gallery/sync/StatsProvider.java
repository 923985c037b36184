/*
 * Builds the gallery's sync statistics on demand: the constructor wires a SizeCalculator to the
 * application's paint and topic repositories, and getStats reruns the measurement each time.
 */
package art.color.planet.paint.gallery.sync;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.progress.data.Tally;
import art.color.planet.paint.repository.PaintRepository;
import art.color.planet.paint.repository.TopicRepository;

import com.calvara.app.core.AppContext;

public class StatsProvider {
    private Tally stats;
    private SizeCalculator calculator;

    public StatsProvider() {
        PaintRepository paintRepository =
                ((OilApplication) AppContext.getApplication()).getPaintRepository();
        TopicRepository groupRepository =
                ((OilApplication) AppContext.getApplication()).getTopicRepository();
        calculator = new SizeCalculator(paintRepository, groupRepository);
    }

    /**
     * Recomputes on every call and stores the result in stats; the value is null when the
     * calculator's measurement throws.
     */
    public Tally getStats() {
        stats = calculator.measure();
        return stats;
    }
}
