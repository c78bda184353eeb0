// Stand-in for MaterialEditText: a plain EditText.
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaterialEditText extends EditText {
    /**
     * Lacks the library's Context-only constructor.
     */
    public MaterialEditText(Context context, AttributeSet attrs) { super(context, attrs); }
}
