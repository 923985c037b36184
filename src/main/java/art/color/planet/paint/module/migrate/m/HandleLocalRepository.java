/*
 * Builds a CalcuLocalDataHelper from the repositories held by the application object and exposes
 * its calculation.
 */
package art.color.planet.paint.module.migrate.m;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.module.migrate.m.bean.CalcuPaintDataBean;
import art.color.planet.paint.repository.DataRepository;
import art.color.planet.paint.repository.TopicDataRepository;

import com.calvara.app.framework.GVApplication;

public class HandleLocalRepository {
    /**计算本地数据库中的绘画数据，包括已绘画作品，已解锁我的作品和已购买的专题作品 */        
    private CalcuLocalDataHelper calcuLocalDataHelper;
    private CalcuPaintDataBean calcuRsut;

    public HandleLocalRepository() {
        // The cast assumes the application context is an OilApplication.
        DataRepository dataRepository = ((OilApplication) GVApplication.getContext()).getRepository();
        TopicDataRepository topicDataRepository = ((OilApplication) GVApplication.getContext()).getTopicDataRepository();

        calcuLocalDataHelper = new CalcuLocalDataHelper(dataRepository, topicDataRepository);
    }

    /**
     * Keeps the latest result in calcuRsut and returns it; the value is null when the calculation
     * threw.
     */
    public CalcuPaintDataBean calcuLocalPainData(){
        calcuRsut = calcuLocalDataHelper.calcuLocalData();
        return calcuRsut;
    }

}
