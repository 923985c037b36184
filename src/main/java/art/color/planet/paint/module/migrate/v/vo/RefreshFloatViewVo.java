/*
 * Carries one progress reading for a migration task key, as returned by
 * MigrateProgressManager.readProgress and collected each tick by RefreshFloatVHelper; the state
 * argument is marked NonNull.
 */
package art.color.planet.paint.module.migrate.v.vo;

import androidx.annotation.NonNull;

import art.color.planet.paint.module.migrate.m.MigrateConfig;

public class RefreshFloatViewVo {
    public String taskKey;
    public float progress;
    public MigrateConfig.State state;
    public RefreshFloatViewVo( String taskKey,float progress, @NonNull MigrateConfig.State state){
        this.taskKey = taskKey;
        this.progress = progress;
        this.state = state;
    }

    @Override
    public String toString() {
        return "RefreshFloatViewVo{" +
                "taskKey='" + taskKey + '\'' +
                ", progress=" + progress +
                ", state=" + state +
                '}';
    }
}
