/*
 * Adds nothing to BaseNativeViewCsj: the constructor hands the optional String close callback
 * straight to the base class.
 */
package app.ads;

import androidx.annotation.Nullable;

import com.ifmvo.togetherad.csj.native_.view.BaseNativeViewCsj;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 穿山甲自渲染广告视图，关闭时回调
 */
public class NativeCsjView extends BaseNativeViewCsj {

    public NativeCsjView(@Nullable Function1<? super String, Unit> onClose) {
        super(onClose);
    }
}
