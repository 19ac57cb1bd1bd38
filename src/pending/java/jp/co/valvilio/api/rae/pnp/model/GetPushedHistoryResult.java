/*
 * Parcelable result wrapping a list of HistoryData entries; AutoParcelGson supplies the concrete
 * implementation.
 */
package jp.co.valvilio.api.rae.pnp.model;

import android.os.Parcelable;

import java.util.List;

import auto.parcelgson.AutoParcelGson;

@AutoParcelGson
public abstract class GetPushedHistoryResult implements Parcelable {
    public abstract List<HistoryData> getHistoryList();

    public abstract static class Builder {
    }
}
