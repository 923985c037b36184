/*
 * Base fragment that records two flags: whether the device is a tablet, set when the fragment is
 * attached, and whether its view currently exists, set true in onViewCreated and false again in
 * onDestroyView. Subclasses can use the second flag to guard view access.
 */
package art.color.planet.paint.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvara.app.base.device.DeviceInfo;

public class BaseFragment extends Fragment {
    protected boolean isViewCreated = false;
    protected boolean isTabletDevice;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        isTabletDevice = DeviceInfo.isTablet(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
    }
}
