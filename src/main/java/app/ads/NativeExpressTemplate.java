/*
 * Maps an ad provider string to the express-template view that renders it: the string is resolved
 * through EnumAdProvider, CSJ yields a new NativeExpressViewCsj, and every other provider gets
 * null.
 */
package app.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ifmvo.togetherad.core.custom.express.BaseNativeExpressTemplate;
import com.ifmvo.togetherad.core.custom.express.BaseNativeExpressView;
import com.ifmvo.togetherad.csj.native_.express.NativeExpressViewCsj;
import com.cydarex.qkmovie.bean.EnumAdProvider;

import java.util.Objects;

/**
 * 自定义本地模板广告
 * 该类会依照 Provider 分发任务到具体的框架中去实现
 */

public class NativeExpressTemplate extends BaseNativeExpressTemplate {
    @Override
    @Nullable
    public BaseNativeExpressView getNativeExpressView(@NonNull String provider) {
        // requireNonNull throws a NullPointerException if getByValue yields null, so a string that
        // resolves to no provider fails here instead of reaching the null return.
        switch (Objects.requireNonNull(EnumAdProvider.getByValue(provider))) {
            case CSJ:
                return new NativeExpressViewCsj();
        }
        return null;
    }
}
