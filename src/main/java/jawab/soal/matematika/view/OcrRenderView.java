/*
 * A plain FrameLayout subclass with the three standard view constructors, each passing its
 * arguments straight to FrameLayout. It adds no behavior, so it lays out children exactly as
 * FrameLayout does.
 */
package jawab.soal.matematika.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class OcrRenderView extends FrameLayout {

    public OcrRenderView(@NonNull Context context) {
        super(context);
    }

    public OcrRenderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OcrRenderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
