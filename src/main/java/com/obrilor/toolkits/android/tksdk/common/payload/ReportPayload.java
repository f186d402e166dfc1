/*
 * Holds one report: two boolean flags plus sets of asset items and SDK entries, filled once from
 * the constructor's collections. The sets drop duplicates as judged by the element types' equals
 * and hashCode. The getters return the live sets, not copies. Asset items serialize to JSON by
 * adding their assets path to the parent's name and version fields.
 */
package com.obrilor.toolkits.android.tksdk.common.payload;

import androidx.annotation.NonNull;

import com.obrilor.toolkits.android.tksdk.common.payload.json.NameVersion;
import com.obrilor.toolkits.android.tksdk.common.update.task.BaseTaskManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportPayload {
    private final boolean primaryFlag;
    private final boolean secondaryFlag;
    private final Set<AssetItem> assetItems = new HashSet<>();
    private final Set<BaseTaskManager.SdkItemDetail> sdkEntries = new HashSet<>();

    public ReportPayload(boolean primary, boolean secondary, Collection<AssetItem> assetsItems, Collection<BaseTaskManager.SdkItemDetail> sdkEntries) {
        this.primaryFlag = primary;
        this.secondaryFlag = secondary;
        // A null collection leaves the matching set empty, so the getters never return null.
        if (assetsItems != null) {
            this.assetItems.addAll(assetsItems);
        }
        if (sdkEntries != null) {
            this.sdkEntries.addAll(sdkEntries);
        }
    }

    public boolean getPrimaryFlag() {
        return this.primaryFlag;
    }

    public boolean getSecondaryFlag() {
        return this.secondaryFlag;
    }

    @NonNull
    public Collection<AssetItem> getAssetItems() {
        return this.assetItems;
    }

    @NonNull
    public Collection<BaseTaskManager.SdkItemDetail> getSdkEntries() {
        return this.sdkEntries;
    }

    public static class AssetItem extends NameVersion {
        // 合入asset的路径
        public String assetPath;

        /**
         * The no-argument form fills name, version and path with empty strings.
         */
        public AssetItem() {
            this("", "", "");
        }

        public AssetItem(final String name, final String version, final String assetPath) {
            super(name, version);
            this.assetPath = assetPath;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("filepath-in-assets", assetPath);
            return json;
        }
    }
}
