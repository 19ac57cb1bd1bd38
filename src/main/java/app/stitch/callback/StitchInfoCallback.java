/*
 * Carries either a single StitchInfo or a list, each together with an extra data map and a
 * ConnectionError argument.
 */
package app.stitch.callback;

import com.ralvavan.stitch.domain.model.info.StitchInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;
import java.util.Map;

/**
 * Callback used when loading information data
 */
public interface StitchInfoCallback
{
    void onInfoLoaded(StitchInfo info, Map<String, Object> data, ConnectionError error);
    void onInfoListLoaded(List<StitchInfo> infos, Map<String, Object> data, ConnectionError error);
}
