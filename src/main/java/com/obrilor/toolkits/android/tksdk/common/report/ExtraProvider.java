/*
 * Supplies detail text a StatEvent sends instead of its client detail.
 */
package com.obrilor.toolkits.android.tksdk.common.report;

import androidx.annotation.NonNull;

public interface ExtraProvider {
  @NonNull
  String getExtraDetail();
}
