/*
 * Chooses the self-rendered native ad view for a provider. CSJ gets a NativeCsjView and GDT a
 * NativeGdtView, each handed the close callback given to the constructor. Other providers yield
 * null, and a string that resolves to no provider throws in requireNonNull.
 */
package app.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ifmvo.togetherad.core.custom.native_.BaseNativeTemplate;
import com.ifmvo.togetherad.core.custom.native_.BaseNativeView;
import com.cydarex.qkmovie.bean.EnumAdProvider;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class NativeViewFactory extends BaseNativeTemplate {

    private PlaybackListener listener;
    /**
     * Stays null when the no-arg constructor is used; the views built below then receive null.
     */
    private Function1<? super String, Unit> closeCallback;

    public NativeViewFactory() {
    }

    public NativeViewFactory(@Nullable Function1<? super String, Unit> listener) {
        closeCallback = listener;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public NativeViewFactory withListener(PlaybackListener listener) {
        this.listener = listener;
        return this;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    @Nullable
    public BaseNativeView getNativeView(@NonNull String provider) {
        switch (Objects.requireNonNull(EnumAdProvider.getByValue(provider))) {
            case CSJ:
                return new NativeCsjView(closeCallback);
            case GDT:
                return new NativeGdtView(closeCallback);
        }
        return null;
    }

    public interface PlaybackListener {
        void pause();

        void resume();

        void close();
    }
}
