/*
 * Translates SDK outcomes into StatEvents tagged with one environment and its two optional
 * versions. Each public method builds a fresh event and sends it at once. Outcomes are packed into
 * the event's connect code. Request results map to 1 through 5, and the avoid methods share the
 * RequestAvoidResult type with codes 1 to 6 that tell which call sent them. Every call makes a
 * network request on the caller's thread.
 */
package com.obrilor.toolkits.android.tksdk.common.report;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrilor.toolkits.android.tksdk.core.environment.SdkEnvironment;
import com.obrilor.toolkits.android.tksdk.common.identity.AppIdentity;
import com.obrilor.toolkits.android.tksdk.common.payload.json.SdkInfo.SdkVersion;
import com.obrilor.toolkits.android.tksdk.common.update.task.RequestResult;
import com.obrilor.toolkits.android.tksdk.common.task.VersionedName;
import com.obrilor.toolkits.android.tksdk.common.update.task.UpdateState;
import com.obrilor.toolkits.android.tksdk.common.util.StringHelper;

import javax.annotation.Nonnull;

/**
 * SDK report
 */
public class StatReporter {

  /**
   * Passed to every report; its app identity version also serves as configver for engine start and
   * complete.
   */
  private final SdkEnvironment sdkContext;
  @Nullable
  private final SdkVersion moduleVersion;
  @Nullable
  private final SdkVersion engineVersion;

  public StatReporter(SdkEnvironment sdkContext, @Nullable SdkVersion moduleVersion, @Nullable SdkVersion engineVersion) {
    this.sdkContext = sdkContext;
    this.moduleVersion = moduleVersion;
    this.engineVersion = engineVersion;
  }

  private AppIdentity getModuleDescriptor() {
    return sdkContext.appIdentity;
  }

  /**
   * Avoid codes: 1 and 2 come from reportAvoidStatus, 3 and 4 from reportAvoidResult, 5 is error
   * and 6 is notice. The reason is empty for these two.
   */
  public void reportAvoidError(@NonNull String ext) {
    sendAvoid(5, ext, "");
  }

  public void reportAvoidNotice(@NonNull String ext) {
    sendAvoid(6, ext, "");
  }

  public void reportRequestResult(RequestResult result, String detail) {
    sendEvent(StatEventType.RequestGalaxyResult, result, detail);
  }

  /**
   * The engine events carry only the type and the app version, leaving connect and the detail
   * fields empty.
   */
  public void reportEngineStart() {// 启动stat

    new StatEvent().setEventType(StatEventType.EngineStartWork)
        .setConfigVersion(getModuleDescriptor().version)
        .report(sdkContext, moduleVersion, engineVersion);

  }

  public void reportEngineComplete() {
    new StatEvent().setEventType(StatEventType.EngineWorkComplete)
        .setConfigVersion(getModuleDescriptor().version)
        .report(sdkContext, moduleVersion, engineVersion);
  }

  /**
   * Example: requestSuccess false and isAvoid true send connect=4 and updatedetail=1.
   */
  public void reportAvoidResult(boolean requestSuccess, boolean isAvoid, @NonNull String ext) {
    sendAvoid(requestSuccess ? 3 : 4, ext, isAvoid ? "1" : "0");
  }

  private void sendEvent(StatEventType eventType, RequestResult connectState, String ext) {
    new StatEvent().setEventType(eventType)
        .setConnectState(toResultCode(connectState))
        .setUpdateDetail(ext)
        .report(sdkContext, moduleVersion, engineVersion);
  }

  /**
   * Compared by identity, so any other value, null included, maps to 5.
   */
  private static int toResultCode(RequestResult connectState) {
    if (connectState == RequestResult.RequestSuccess) {
      return 1;
    }

    if (connectState == RequestResult.RequestNetFailed) {
      return 2;
    }

    if (connectState == RequestResult.UpdateListEmpty) {
      return 3;
    }

    if (connectState == RequestResult.ResponseJsonError) {
      return 4;
    }

    return 5;
  }

  /**
   * state.extra is the only value this class passes through StringHelper.urlEncode. state.detail
   * reaches cdetail because these events have no ExtraProvider.
   */
  public void reportModuleUpdate(UpdateState state, @NonNull String moduleDescriptor, @NonNull String identifier,
                                    @Nonnull String ext) {
    new StatEvent().setEventType(StatEventType.UpdateModuleResult)
        .setConnectState(state.value)
        .setModuleName(moduleDescriptor)
        .setConfigVersion(identifier)
        .setUpdateDetail(ext)
        .setClientDetail(state.detail)
        .setExtDetail(StringHelper.urlEncode(state.extra, ""))
        .report(sdkContext, moduleVersion, engineVersion);
  }

  /**
   * The action fills the connect slot and the module version fills configver.
   */
  public void reportRunModule(int action, @NonNull VersionedName vn) {
    new StatEvent().setEventType(StatEventType.RunModuleResult)
        .setConnectState(action)
        .setModuleName(vn.getName())
        .setConfigVersion(vn.getVersion())
        .report(sdkContext, moduleVersion, engineVersion);
  }

  /**
   * The SDK enable value, not a version, goes into configver.
   */
  public void reportAvoidStatus(boolean requestSuccess, boolean isAvoid, @NonNull String sdkEnable) {
    sendAvoid(requestSuccess ? 1 : 2, sdkEnable, isAvoid ? "1" : "0");
  }

  /**
   * identifier fills configver and reason fills updatedetail, so every avoid event shares one type
   * and differs only by its connect code and these two fields.
   */
  private void sendAvoid(int connectState, @NonNull String identifier, String reason) {
    new StatEvent().setEventType(StatEventType.RequestAvoidResult)
        .setConnectState(connectState)
        .setConfigVersion(identifier)
        .setUpdateDetail(reason)
        .report(sdkContext, moduleVersion, engineVersion);
  }
}
