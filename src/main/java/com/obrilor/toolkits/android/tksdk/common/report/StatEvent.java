/*
 * Collects the fields of one statistics event through chained setters and sends them as a single
 * query string with HttpUtil when report is called. All text fields start empty, so a field left
 * unset is sent as an empty value. An ExtraProvider given to the constructor replaces the client
 * detail at send time. report runs the request on the caller's thread and only logs whether it
 * succeeded.
 */
package com.obrilor.toolkits.android.tksdk.common.report;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrilor.toolkits.android.tksdk.common.HttpUtil;
import com.obrilor.toolkits.android.tksdk.core.environment.SdkEnvironment;
import com.obrilor.toolkits.android.tksdk.common.identity.ChannelInfo;
import com.obrilor.toolkits.android.tksdk.common.payload.json.SdkInfo.SdkVersion;
import com.obrilor.toolkits.android.tksdk.common.util.StringHelper;

import java.util.Locale;

/**
 * SDK stat event
 */
public class StatEvent {

  /**
   * Queried in buildUrl, not at construction, so its text reflects state at send time.
   */
  @Nullable
  private final ExtraProvider extraProvider;
  /**
   * Sent as the update parameter, holding the enum's numeric value as text.
   */
  @NonNull
  private String eventType = "";
  @NonNull
  private String configVersion = "";
  /**
   * Sent as connect; it stays empty unless setConnectState is called.
   */
  @NonNull
  private String connectState = "";
  @NonNull
  private String updateDetail = "";
  /**
   * Sent as workdetail.
   */
  @NonNull
  private String moduleName = "";
  @NonNull
  private String clientDetail = "";
  @NonNull
  private String extDetail = "";

  public StatEvent() {
    this(null);
  }

  public StatEvent(@Nullable ExtraProvider extraProvider) {
    this.extraProvider = extraProvider;
  }

  /**
   * A null type throws NullPointerException, since its value field is read directly.
   */
  public StatEvent setEventType(StatEventType eventType) {
    this.eventType = String.valueOf(eventType.value);
    return this;
  }

  public StatEvent setConfigVersion(@NonNull String configVersion) {
    this.configVersion = StringHelper.nullToEmpty(configVersion);
    return this;
  }

  /**
   * Example: setConnectState(2) sends connect=2.
   */
  public StatEvent setConnectState(int connectState) {
    this.connectState = String.valueOf(connectState);
    return this;
  }

  public StatEvent setUpdateDetail(String updateDetail) {
    this.updateDetail = StringHelper.nullToEmpty(updateDetail);
    return this;
  }

  public StatEvent setModuleName(@NonNull String moduleName) {
    this.moduleName = StringHelper.nullToEmpty(moduleName);
    return this;
  }

  public StatEvent setClientDetail(String clientDetail) {
    this.clientDetail = StringHelper.nullToEmpty(clientDetail);
    return this;
  }

  public StatEvent setExtDetail(String extDetail) {
    this.extDetail = StringHelper.nullToEmpty(extDetail);
    return this;
  }


  /**
   * A null environment skips the event silently; a null version is sent as an empty string.
   */
  @SuppressLint("MissingPermission")
  public void report(SdkEnvironment sdkContext, @Nullable SdkVersion moduleModel, @Nullable SdkVersion engineModel) {
    if (sdkContext == null) {
      return;
    }
    String pver = moduleModel == null ? "" : moduleModel.version;
    String gver = engineModel == null ? "" : engineModel.version;

    String url = buildUrl(sdkContext.appIdentity.name, pver, gver, sdkContext.channelInfo);

    // Blocks until HttpUtil answers; a failure is only logged, not retried.
    boolean res = HttpUtil.sendRequest(url);
    sdkContext.logger.debug("report %s: %s", res ? "success" : "failed", url);
  }

  /**
   * Values are inserted as given, with no encoding in this method. The provider's text, when
   * present, fills cdetail instead of clientDetail.
   */
  private String buildUrl(String name, String pver, String gver, ChannelInfo channel) {
    String detail = this.extraProvider == null ? this.clientDetail : this.extraProvider.getExtraDetail();

    return String.format(Locale.getDefault(),
        "http://stat.vendor-net.example/tools/garden?name=%s&fver=%s&gver=%s&client=%s&oguid=%s&guid=%s&connect=%s&update=%s&configver=%s&updatedetail=%s&workdetail=%s&cid=%s&cdetail=%s&ext=%s",
        name,
        pver,
        gver,
        channel.getClient(),
        channel.getOriginUdid(),
        channel.getFudid(),
        connectState,
        eventType,
        configVersion,
        updateDetail,
        moduleName,
        channel.getChannelId(),
        detail,
        this.extDetail);
  }

}
